/*
 * Serializable holder for nid, message, time and color strings.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class NoteBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String nid;
	private String message;
	private String time;
	/**
	 * color is kept as the raw string, and this class does no conversion to a color value.
	 */
	private String color;

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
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

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
