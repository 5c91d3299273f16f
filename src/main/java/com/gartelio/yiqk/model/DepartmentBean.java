/*
 * Serializable record of a department's id, name and rating plus a selection mark, filled and read
 * through plain accessors.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class DepartmentBean implements Serializable{
	private String dept_id;
	private String dept_name;
	/**
	 * The rating is stored as text, and nothing here parses it.
	 */
	private String rating;
	/**
	 * Starts false and changes only through setSelectflag. toString includes it alongside the text
	 * fields.
	 */
	private boolean selectflag;

	public String toString(){
		return "DepartmentBean [dept_id=" + dept_id + ", dept_name=" + dept_name
				+ ", rating=" + rating + ", selectflag=" + selectflag + "]";
	}

	public boolean getSelectflag() {
		return selectflag;
	}

	public void setSelectflag(boolean selectflag) {
		this.selectflag = selectflag;
	}

	public String getDept_id() {
		return dept_id;
	}
	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}
	public String getDept_name() {
		return dept_name;
	} 
	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}
	public String getRating() {
		return rating;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}

}
