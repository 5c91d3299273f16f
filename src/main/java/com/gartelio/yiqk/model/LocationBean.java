/*
 * Holds one location record: lat, lng, location, time and residence_time, all as strings.
 */
package com.gartelio.yiqk.model;

public class LocationBean {
	/**
	 * lat and lng are Strings, so they need parsing, for example with Double.parseDouble, before
	 * any numeric or map use.
	 */
	private String lat;
	private String lng;
	private String location;
	private String time;
	/**
	 * residence_time is stored unparsed.
	 */
	private String residence_time;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getResidence_time() {
		return residence_time;
	}

	public void setResidence_time(String residence_time) {
		this.residence_time = residence_time;
	}
}
