/*
 * Holds did, name, address, location and range as strings, with getters and setters only.
 */
package com.gartelio.yiqk.model;

public class ClientMapCompanyBean {
	private String did;
	private String name;
	private String address;
	/**
	 * location and range are plain strings, and this class turns neither into a number.
	 */
	private String location;
	private String range;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}
}
