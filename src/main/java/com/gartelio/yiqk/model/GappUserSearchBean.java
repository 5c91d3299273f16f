/*
 * Holds clientType, title, company, name and time as strings, with getters and setters only.
 */
package com.gartelio.yiqk.model;

public class GappUserSearchBean {
	private String clientType;
	private String title;
	private String company;
	private String name;
	/**
	 * time is stored unparsed, so sorting or formatting it happens outside this class.
	 */
	private String time;

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
