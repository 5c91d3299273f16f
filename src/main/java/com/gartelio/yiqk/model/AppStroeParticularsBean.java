/*
 * Holds adesc, tname, the two create_ fields, pics and score. Setters store their arguments as
 * given and do no checks.
 */
package com.gartelio.yiqk.model;

public class AppStroeParticularsBean {
	private String adesc;
	private String tname;
	private String create_uname;
	private String create_ename;
	/**
	 * pics is a single String, not a list, and this class never splits it.
	 */
	private String pics;
	/**
	 * score defaults to 0.0 until it is set.
	 */
	private float score;

	public String getAdesc() {
		return adesc;
	}

	public void setAdesc(String adesc) {
		this.adesc = adesc;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getCreate_uname() {
		return create_uname;
	}

	public void setCreate_uname(String create_uname) {
		this.create_uname = create_uname;
	}

	public String getCreate_ename() {
		return create_ename;
	}

	public void setCreate_ename(String create_ename) {
		this.create_ename = create_ename;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}
}
