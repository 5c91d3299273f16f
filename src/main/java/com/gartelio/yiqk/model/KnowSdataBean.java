/*
 * Serializable holder for sid and sname plus two string flags, has_down and has_manage.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class KnowSdataBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sid;
	private String sname;
	/**
	 * Both flags are Strings, not booleans, and read null until set.
	 */
	private String has_down;
	private String has_manage;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getHas_down() {
		return has_down;
	}

	public void setHas_down(String has_down) {
		this.has_down = has_down;
	}

	public String getHas_manage() {
		return has_manage;
	}

	public void setHas_manage(String has_manage) {
		this.has_manage = has_manage;
	}
}
