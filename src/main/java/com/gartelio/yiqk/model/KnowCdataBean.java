/*
 * Serializable holder for sid, name, uname, stime, message, file_desc, has_file and file_info, all
 * kept as strings.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class KnowCdataBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sid;
	private String name;
	private String uname;
	private String stime;
	private String message;
	private String file_desc;
	/**
	 * has_file is a String flag, not a boolean, so callers compare its text.
	 */
	private String has_file;
	/**
	 * file_info stays a single unparsed string, and this class reads nothing out of it.
	 */
	private String file_info;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFile_desc() {
		return file_desc;
	}

	public void setFile_desc(String file_desc) {
		this.file_desc = file_desc;
	}

	public String getHas_file() {
		return has_file;
	}

	public void setHas_file(String has_file) {
		this.has_file = has_file;
	}

	public String getFile_info() {
		return file_info;
	}

	public void setFile_info(String file_info) {
		this.file_info = file_info;
	}
}
