/*
 * Serializable pair of String fields, dept_id and dept_name, exposed through getters and setters
 * that keep the underscore spelling.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class UserDeptBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String dept_id;
	private String dept_name;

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
}
