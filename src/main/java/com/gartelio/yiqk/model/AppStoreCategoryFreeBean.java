/*
 * Holds tname, aname, img, is_free and score through getter and setter pairs, with no logic.
 */
package com.gartelio.yiqk.model;

public class AppStoreCategoryFreeBean {
	private String tname;
	private String aname;
	private String img;
	/**
	 * is_free is an int rather than a boolean and reads 0 until it is set.
	 */
	private int is_free;
	/**
	 * score reads 0.0 until setScore is called.
	 */
	private float score;

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getAname() {
		return aname;
	}

	public void setAname(String aname) {
		this.aname = aname;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getIs_free() {
		return is_free;
	}

	public void setIs_free(int is_free) {
		this.is_free = is_free;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}
}
