/*
 * Serializable holder for one column's colid, colname, colvalue and is_title strings.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class GappItemBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String colid;
	private String colname;
	private String colvalue;
	/**
	 * is_title is a String flag, not a boolean, and reads null until set.
	 */
	private String is_title;

	public String getColid() {
		return colid;
	}

	public void setColid(String colid) {
		this.colid = colid;
	}

	public String getColname() {
		return colname;
	}

	public void setColname(String colname) {
		this.colname = colname;
	}

	public String getColvalue() {
		return colvalue;
	}

	public void setColvalue(String colvalue) {
		this.colvalue = colvalue;
	}

	public String getIs_title() {
		return is_title;
	}

	public void setIs_title(String is_title) {
		this.is_title = is_title;
	}
}
