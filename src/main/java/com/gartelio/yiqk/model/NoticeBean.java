/*
 * Holds one notice record as plain string properties, each written and read through a matching
 * setter and getter that assign or return the value with no checks or conversion. Because the
 * class is Serializable with a fixed serialVersionUID, a filled instance can be written out and
 * read back as long as the field layout stays compatible.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class NoticeBean implements Serializable {


	/**
	 * 公告逻辑实体
	 */
	private static final long serialVersionUID = 1L;

	//公告id
	private String nid;
	//公告题目
	private String mtitle;
	private String message;
	//是否置顶
	private String top;
	//发布时间
	private String stime;
	//文件名
	private String fname;
	//文件id
	private String fid;
	//是否有文件
	private String has_file;
	/**
	 * stime2 is stored separately from stime, and nothing here keeps the two in step or derives
	 * one from the other.
	 */
	private String stime2;
	//公告类别名
	private String type_name;
	/**
	 * The six t_ fields are independent strings, and nothing ties an id to its matching name, so a
	 * caller changing one should set its partner in the same step.
	 */
	private String t_did;
	private String t_pid;
	private String t_uid;
	private String t_dname;
	private String t_pname;
	private String t_uname;
	
	/**
	 * read is a string rather than a boolean, and it stays null until setRead is called.
	 */
	private String read;

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getNid() {
		return this.nid;
	}

	public void setMtitle(String mtitle) {
		this.mtitle = mtitle;
	}

	public String getMtitle() {
		return this.mtitle;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}

	/**
	 * top is stored as text, so a pinned check compares strings and an unset value is null rather
	 * than false.
	 */
	public void setTop(String top) {
		this.top = top;
	}

	public String getTop() {
		return this.top;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getStime() {
		return this.stime;
	}



	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getFname() {
		return this.fname;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFid() {
		return this.fid;
	}

	/**
	 * has_file is stored as given and is not derived from fid or fname, so it can disagree with
	 * them unless the caller sets all three together.
	 */
	public void setHas_file(String has_file) {
		this.has_file = has_file;
	}

	public String getHas_file() {
		return this.has_file;
	}

	public void setStime2(String stime2) {
		this.stime2 = stime2;
	}

	public String getStime2() {
		return this.stime2;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getType_name() {
		return this.type_name;
	}

	public String getT_did() {
		return t_did;
	}

	public void setT_did(String t_did) {
		this.t_did = t_did;
	}

	public String getT_pid() {
		return t_pid;
	}

	public void setT_pid(String t_pid) {
		this.t_pid = t_pid;
	}

	public String getT_uid() {
		return t_uid;
	}

	public void setT_uid(String t_uid) {
		this.t_uid = t_uid;
	}

	public String getT_dname() {
		return t_dname;
	}

	public void setT_dname(String t_dname) {
		this.t_dname = t_dname;
	}

	public String getT_pname() {
		return t_pname;
	}

	public void setT_pname(String t_pname) {
		this.t_pname = t_pname;
	}

	public String getT_uname() {
		return t_uname;
	}

	public void setT_uname(String t_uname) {
		this.t_uname = t_uname;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public String getRead() {
		return this.read;
	}

}
