/*
 * Serializable holder for the did, uid, name, mtitle, message, dtype and time strings. It can
 * travel whole in an Intent or Bundle.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class DailyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String did;
	private String uid;
	private String name;
	private String mtitle;
	private String message;
	/**
	 * dtype is a free string, and this class checks no set of allowed values.
	 */
	private String dtype;
	/**
	 * time is stored unparsed.
	 */
	private String time;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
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

	public String getMtitle() {
		return mtitle;
	}

	public void setMtitle(String mtitle) {
		this.mtitle = mtitle;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
