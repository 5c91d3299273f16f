/*
 * Holds tid, tname and img as strings, each null until set.
 */
package com.gartelio.yiqk.model;

public class NavBean {
	private String tid;
	private String tname;
	private String img;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
