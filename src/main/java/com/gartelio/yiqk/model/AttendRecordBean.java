/*
 * Serializable record of atime, atime_state, address and commute, all stored as strings.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class AttendRecordBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Getters return null until the matching setter has run. Nothing is parsed or validated.
	 */
	private String atime;
	private String atime_state;
	private String address;
	private String commute;

	public String getAtime() {
		return atime;
	}

	public void setAtime(String atime) {
		this.atime = atime;
	}

	public String getAtime_state() {
		return atime_state;
	}

	public void setAtime_state(String atime_state) {
		this.atime_state = atime_state;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCommute() {
		return commute;
	}

	public void setCommute(String commute) {
		this.commute = commute;
	}
}
