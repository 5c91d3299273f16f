/*
 * Serializable description of one file: id, name, size, MIME type, real path, URL and an is_image
 * flag, all stored as strings.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class FileBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String file_id;
	private String file_name;
	/**
	 * file_size is a String, so any size arithmetic needs parsing first.
	 */
	private String file_size;
	private String file_mimetype;
	/**
	 * file_real_path and file_url are separate fields, and setting one leaves the other unchanged.
	 */
	private String file_real_path;
	private String file_url;
	/**
	 * is_image is a String, not a boolean, so callers compare its text.
	 */
	private String is_image;

	public String getFile_id() {
		return file_id;
	}

	public void setFile_id(String file_id) {
		this.file_id = file_id;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getFile_size() {
		return file_size;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public String getFile_mimetype() {
		return file_mimetype;
	}

	public void setFile_mimetype(String file_mimetype) {
		this.file_mimetype = file_mimetype;
	}

	public String getFile_real_path() {
		return file_real_path;
	}

	public void setFile_real_path(String file_real_path) {
		this.file_real_path = file_real_path;
	}

	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}

	public String getIs_image() {
		return is_image;
	}

	public void setIs_image(String is_image) {
		this.is_image = is_image;
	}
}
