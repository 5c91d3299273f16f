/*
 * Serializable wrapper around one file_real_path string, which lets SNSBean carry its pic list as
 * Serializable.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class PicBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String file_real_path;

	public String getFile_real_path() {
		return file_real_path;
	}

	public void setFile_real_path(String file_real_path) {
		this.file_real_path = file_real_path;
	}
}
