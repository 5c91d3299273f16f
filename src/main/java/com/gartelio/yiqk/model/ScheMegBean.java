/*
 * Describes one schedule entry as seven string fields: an id, a type, the message text, and
 * separate begin and end dates and times. Values are stored unparsed, so no order between begin
 * and end is checked here.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

/**
 * 日程逻辑实体
 */
public class ScheMegBean implements Serializable {

	private String did;
	private String begin_time;
	private String end_time;
	private String dtype;
	private String message;
	/**
	 * Dates sit apart from begin_time and end_time, so a full start or end point needs both parts
	 * read together.
	 */
	private String begin_date;
	private String end_date;

	public void setDid(String did) {
		this.did = did;
	}

	public String getDid() {
		return this.did;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getBegin_time() {
		return this.begin_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getEnd_time() {
		return this.end_time;
	}



	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public String getDtype() {
		return this.dtype;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}

	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}

	public String getBegin_date() {
		return this.begin_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getEnd_date() {
		return this.end_date;
	}

}
