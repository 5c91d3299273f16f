/*
 * Serializable holder for one reply. Alongside CommentBean's cid, wid, uid, avatar, name, nname,
 * message and time, it adds rid and tname.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class ReplyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cid;
	private String wid;
	/**
	 * rid is the field that CommentBean lacks for identifying the reply itself.
	 */
	private String rid;
	private String uid;
	private String avatar;
	private String name;
	private String nname;
	/**
	 * tname is kept next to name and nname, and each is set independently.
	 */
	private String tname;
	private String message;
	/**
	 * ReplyBean has no nested list, so the model holds replies only one level below a CommentBean.
	 */
	private String time;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNname() {
		return nname;
	}

	public void setNname(String nname) {
		this.nname = nname;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
