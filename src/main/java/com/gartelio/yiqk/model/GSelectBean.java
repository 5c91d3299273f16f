/*
 * Serializable holder for name, col_id, col_type and col_ktype, all strings with no validation.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class GSelectBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String col_id;
	/**
	 * col_type and col_ktype are independent fields, and neither setter touches the other.
	 */
	private String col_type;
	private String col_ktype;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCol_id() {
		return col_id;
	}

	public void setCol_id(String col_id) {
		this.col_id = col_id;
	}

	public String getCol_type() {
		return col_type;
	}

	public void setCol_type(String col_type) {
		this.col_type = col_type;
	}

	public String getCol_ktype() {
		return col_ktype;
	}

	public void setCol_ktype(String col_ktype) {
		this.col_ktype = col_ktype;
	}
}
