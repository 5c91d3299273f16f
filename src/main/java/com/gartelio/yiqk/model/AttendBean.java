/*
 * Serializable pair of lists: attend of AttendRecordBean and waiqin of AttendOutBean.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;
import java.util.List;

public class AttendBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Both lists are stored and returned by reference and are null until set.
	 */
	private List<AttendRecordBean> attend;
	private List<AttendOutBean> waiqin;

	public List<AttendRecordBean> getAttend() {
		return attend;
	}

	public void setAttend(List<AttendRecordBean> attend) {
		this.attend = attend;
	}

	public List<AttendOutBean> getWaiqin() {
		return waiqin;
	}

	public void setWaiqin(List<AttendOutBean> waiqin) {
		this.waiqin = waiqin;
	}
}
