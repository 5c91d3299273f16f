/*
 * Plain holder of a String path and a String time, neither validated, both null until set.
 */
package com.gartelio.yiqk.model;

public class VoiceBean {
	private String path;
	private String time;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
