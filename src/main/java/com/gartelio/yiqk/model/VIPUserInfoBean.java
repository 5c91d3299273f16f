/*
 * Collects values from three kinds of response in one object: account information with version and
 * user and data limits, uploaded program details with file size and version name, and VIP standard
 * values prefixed vip_. All twelve fields are strings set and read one at a time. Any arithmetic
 * on limits or sizes needs parsing first, and fields from a response not yet loaded stay null.
 */
package com.gartelio.yiqk.model;

public class VIPUserInfoBean {
	/********************** 请求接口的个人信息JSONBean ********************/
	private String app_step;
	/**
	 * version and version_name are distinct fields filled from different groups, so reading one
	 * does not give the other.
	 */
	private String version;
	/**
	 * user_max and user_available are separate strings, and nothing here keeps the available value
	 * within the maximum.
	 */
	private String user_max;
	private String data_max;
	private String data_available;
	private String user_available;
	/********************** 上传EXE程序信息JSONBean ********************/
	private String file_size;
	private String version_name;

	/*********************** 获得VIP标准信息JSONBean *******************/
	private String vip_version_name;
	/**
	 * The vip_ limits sit beside user_max and data_max with no link between them, so copying one
	 * set into the other is left to callers.
	 */
	private String vip_user_max;
	private String vip_data_max;
	/**
	 * vip_file_size and file_size are kept apart, so comparing them means parsing both strings
	 * first.
	 */
	private String vip_file_size;

	public String getFile_size() {
		return file_size;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public String getVersion_name() {
		return version_name;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public String getVip_version_name() {
		return vip_version_name;
	}

	public void setVip_version_name(String vip_version_name) {
		this.vip_version_name = vip_version_name;
	}

	public String getVip_user_max() {
		return vip_user_max;
	}

	public void setVip_user_max(String vip_user_max) {
		this.vip_user_max = vip_user_max;
	}

	public String getVip_data_max() {
		return vip_data_max;
	}

	public void setVip_data_max(String vip_data_max) {
		this.vip_data_max = vip_data_max;
	}

	public String getVip_file_size() {
		return vip_file_size;
	}

	public void setVip_file_size(String vip_file_size) {
		this.vip_file_size = vip_file_size;
	}

	public String getApp_step() {
		return app_step;
	}

	public void setApp_step(String app_step) {
		this.app_step = app_step;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUser_max() {
		return user_max;
	}

	public void setUser_max(String user_max) {
		this.user_max = user_max;
	}

	public String getData_max() {
		return data_max;
	}

	public void setData_max(String data_max) {
		this.data_max = data_max;
	}

	public String getData_available() {
		return data_available;
	}

	public void setData_available(String data_available) {
		this.data_available = data_available;
	}

	public String getUser_available() {
		return user_available;
	}

	public void setUser_available(String user_available) {
		this.user_available = user_available;
	}

}
