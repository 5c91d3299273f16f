/*
 * Holds did, dname, uid, avatar and active as strings, with getters and setters only.
 */
package com.gartelio.yiqk.model;

public class DeptBean {
	private String did;
	private String dname;
	private String uid;
	private String avatar;
	/**
	 * active is a String rather than a boolean, so callers compare its text.
	 */
	private String active;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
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

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}
}
