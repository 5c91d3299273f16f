/*
 * Groups one calendar date with the list of schedule entries for that date, both stored as given.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;
import java.util.List;

/**
 * 日程逻辑实体
 */
public class ScheBean implements Serializable {

	private String cal_date;
	private List<ScheMegBean> cal_messages;

	public void setCal_date(String cal_date) {
		this.cal_date = cal_date;
	}

	public String getCal_date() {
		return this.cal_date;
	}

	/**
	 * The singular name setCal_message writes the cal_messages field, and the list reference is
	 * kept, not copied.
	 */
	public void setCal_message(List<ScheMegBean> cal_message) {
		this.cal_messages = cal_message;
	}

	public List<ScheMegBean> getCal_message() {
		return this.cal_messages;
	}

}
