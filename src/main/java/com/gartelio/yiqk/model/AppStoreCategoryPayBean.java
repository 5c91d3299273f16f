/*
 * Holds uname, ctime, ename, message, avatar and score, and each setter stores its argument as
 * given.
 */
package com.gartelio.yiqk.model;

public class AppStoreCategoryPayBean {
	private String uname;
	/**
	 * ctime is an unparsed string, and this class does no date handling.
	 */
	private String ctime;
	private String ename;
	private String message;
	private String avatar;
	/**
	 * score is a float and reads 0.0 until setScore runs.
	 */
	private float score;

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}
}
