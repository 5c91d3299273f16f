/*
 * Serializable record of one mail item whose fields are all strings. Every accessor only stores or
 * returns its value, with no checks or conversion. Coded values such as read_flag, has_file and
 * sign_flag therefore stay as text, and callers compare them as strings. There is no toString
 * override, so printing an instance shows only the class name and hash code.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class EmailBean implements Serializable {
	/**
	 * "mid"//邮件ID
"read_flag"//状态;0-未发送 1-未读 2-已读 3-回复 4-转发
"mtitle"//邮件主题名称
"stime"//发送时间
"from_name"//昵称
"from_uid"//发送者UID
"has_file"//是否有附件;1-有 2-没有
 */
	private String mid;
	private String read_flag;
	private String mtitle;
	private String stime;
	private String from_name;
	private String from_uid;
	private String has_file;
	private String message;
	/**
	 * Each of the four _str fields holds one string, and this class does not split or join
	 * anything inside them.
	 */
	private String tid_str;
	private String tname_str;
	private String cid_str;
	private String cname_str;
	/**
	 * stime2 is stored separately from stime, and neither is derived from the other here.
	 */
	private String stime2;
	private String sign_flag;//0是未签收  1是已签收

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getRead_flag() {
		return read_flag;
	}

	public void setRead_flag(String read_flag) {
		this.read_flag = read_flag;
	}

	public String getMtitle() {
		return mtitle;
	}

	public void setMtitle(String mtitle) {
		this.mtitle = mtitle;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getFrom_name() {
		return from_name;
	}

	public void setFrom_name(String from_name) {
		this.from_name = from_name;
	}

	public String getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(String from_uid) {
		this.from_uid = from_uid;
	}

	public String getHas_file() {
		return has_file;
	}

	public void setHas_file(String has_file) {
		this.has_file = has_file;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTid_str() {
		return tid_str;
	}

	public void setTid_str(String tid_str) {
		this.tid_str = tid_str;
	}

	public String getTname_str() {
		return tname_str;
	}

	public void setTname_str(String tname_str) {
		this.tname_str = tname_str;
	}

	public String getCid_str() {
		return cid_str;
	}

	public void setCid_str(String cid_str) {
		this.cid_str = cid_str;
	}

	public String getCname_str() {
		return cname_str;
	}

	public void setCname_str(String cname_str) {
		this.cname_str = cname_str;
	}

	public String getStime2() {
		return stime2;
	}

	public void setStime2(String stime2) {
		this.stime2 = stime2;
	}

	public String getSign_flag() {
		return sign_flag;
	}

	public void setSign_flag(String sign_flag) {
		this.sign_flag = sign_flag;
	}


}
