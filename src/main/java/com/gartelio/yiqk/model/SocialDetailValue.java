/*
 * Plain holder of eleven String fields with getters and setters, all null until set. Unlike the
 * neighbouring social beans it does not implement Serializable, so it cannot go through
 * ObjectOutputStream or a Serializable Intent extra as it stands.
 */
package com.gartelio.yiqk.model;

public class SocialDetailValue {
	private String qwid;
	private String cid;
	private String rid;
	private String uid;
	private String tid;
	private String avatar;
	private String name;
	private String message;
	private String time;
	private String tName;
	private String tAvatar;

	public String getQwid() {
		return qwid;
	}

	public void setQwid(String qwid) {
		this.qwid = qwid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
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

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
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

	/**
	 * The accessors for tName and tAvatar are spelled gettName, settName, gettAvatar and
	 * settAvatar: get or set is prefixed without capitalising the t, so callers must use that
	 * spelling.
	 */
	public String gettName() {
		return tName;
	}

	public void settName(String tName) {
		this.tName = tName;
	}

	public String gettAvatar() {
		return tAvatar;
	}

	public void settAvatar(String tAvatar) {
		this.tAvatar = tAvatar;
	}
}
