/*
 * Holds four time strings, begin_time_noon, end_time_noon, begin_time and end_time, stored exactly
 * as given without parsing or checks.
 */
package com.gartelio.yiqk.model;

public class AttendSetTimeBean {
	private String begin_time_noon;
	private String end_time_noon;
	private String begin_time;
	private String end_time;

	@Override
	public String toString() {
		// Lists all four fields by name; any field never set prints as null.
		return "AttendSetTimeBean [begin_time_noon=" + begin_time_noon
				+ ", end_time_noon=" + end_time_noon + ", begin_time="
				+ begin_time + ", end_time=" + end_time + "]";
	}

	public String getBegin_time_noon() {
		// Returns the string as it was set; nothing here checks that a begin value comes before
		// its end value.
		return begin_time_noon;
	}

	public void setBegin_time_noon(String begin_time_noon) {
		this.begin_time_noon = begin_time_noon;
	}

	public String getEnd_time_noon() {
		return end_time_noon;
	}

	public void setEnd_time_noon(String end_time_noon) {
		this.end_time_noon = end_time_noon;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

}
