/*
 * Holds a uid, name and avatar as strings, with no logic.
 */
package com.gartelio.yiqk.model;

public class LikesBean {
	private String uid;
	private String name;
	private String avatar;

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
}
