/*
 * Holds type, time, name and img as strings, with getters and setters only.
 */
package com.gartelio.yiqk.model;

public class PlanBean {
	/**
	 * type is a free string, with no set of allowed values enforced here.
	 */
	private String type;
	private String time;
	private String name;
	private String img;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
