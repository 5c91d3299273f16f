/*
 * Serializable value holder with an int flag, time, address, remark and state strings, and a
 * PicBean list. It is built either with five values at once or empty and then filled through
 * setters.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;
import java.util.List;

public class AttendSelfBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int ivflag;
	private String time;
	private String address;
	private String remark;
	private String state;
	private List<PicBean> imglist;

	/**
	 * Sets every field except imglist, which stays null until setImglist is called.
	 */
	public AttendSelfBean(int ivflag, String time,
			String address, String remark, String state) {

		this.ivflag = ivflag;
		this.time = time;
		this.address = address;
		this.remark = remark;
		this.state = state;
	}
	
	/**
	 * Leaves ivflag at 0 and every reference field null until the setters run.
	 */
	public AttendSelfBean() {

	}

	@Override
	public String toString() {
		// Omits imglist, so two beans that differ only in their picture lists print the same text.
		return "AttendSelfBean [ivflag=" + ivflag + ", time=" + time
				+ ", address=" + address + ", remark=" + remark + ", state="
				+ state + "]";
	}

	public int getIvflag() {
		return ivflag;
	}
	public void setIvflag(int ivflag) {
		this.ivflag = ivflag;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}

	public List<PicBean> getImglist() {
		// Returns the held list itself, so edits made by the caller are seen by this bean.
		return imglist;
	}

	public void setImglist(List<PicBean> imglist) {
		this.imglist = imglist;
	}
	

}
