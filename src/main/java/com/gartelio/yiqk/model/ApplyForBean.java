/*
 * Serializable holder for the state, id, fgid, sid and step strings, so a whole instance can be
 * written into an Intent or Bundle.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class ApplyForBean implements Serializable {
	/**
	 * A fixed UID keeps data serialized earlier readable after compatible edits. Changing it makes
	 * that data fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String state;
	private String id;
	private String fgid;
	private String sid;
	private String step;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFgid() {
		return fgid;
	}

	public void setFgid(String fgid) {
		this.fgid = fgid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}
}
