/*
 * Holds sid, title and location as strings. location stays one string and is not split into
 * coordinates here.
 */
package com.gartelio.yiqk.model;

public class AttendSettingListBean {
	private String sid;
	private String title;
	private String location;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
