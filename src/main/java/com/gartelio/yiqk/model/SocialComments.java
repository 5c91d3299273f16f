/*
 * Serializable holder of one comment record: eight String fields with plain getters and setters,
 * all null until set. SocialEnterBean keeps a list of these in listSC, so this class must stay
 * Serializable for that bean to serialize.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class SocialComments implements Serializable {
	/**
	 * Fixed at 1L so serialized copies stay readable after compatible edits; changing it makes
	 * earlier copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String cid;
	private String qwid;
	private String uid;
	private String name;
	private String avatar;
	private String message;
	private String time;
	private String replay;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getQwid() {
		return qwid;
	}

	public void setQwid(String qwid) {
		this.qwid = qwid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public String getReplay() {
		return replay;
	}

	public void setReplay(String replay) {
		this.replay = replay;
	}
}
