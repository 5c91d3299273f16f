/*
 * Holds one entry's cid, wid, uid, avatar, name, nname, message and time, plus its list of
 * ReplyBean. Unlike ReplyBean, it does not implement Serializable.
 */
package com.gartelio.yiqk.model;

import java.util.List;

public class CommentBean {
	private String cid;
	private String wid;
	private String uid;
	private String avatar;
	private String name;
	private String nname;
	private String message;
	private String time;
	/**
	 * getReply returns null, not an empty list, until setReply is called. The list is kept by
	 * reference, not copied.
	 */
	private List<ReplyBean> reply;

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

	public List<ReplyBean> getReply() {
		return reply;
	}

	public void setReply(List<ReplyBean> reply) {
		this.reply = reply;
	}
}
