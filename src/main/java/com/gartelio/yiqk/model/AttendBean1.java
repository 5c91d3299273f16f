/*
 * Pairs a list of AttendRecordBean records with a state string; toString prints both, relying on
 * each record's own toString.
 */
package com.gartelio.yiqk.model;

import java.util.List;

public class AttendBean1 {
	private List<AttendRecordBean> info;
	private String state;
	
	@Override
	public String toString() {
		return "AttendBean1 [info=" + info + ", state=" + state + "]";
	}

	public List<AttendRecordBean> getInfo() {
		// Returns the list reference held by the bean, not a copy, and null until setInfo is
		// called.
		return info;
	}
	public void setInfo(List<AttendRecordBean> info) {
		this.info = info;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	
	
	
}
