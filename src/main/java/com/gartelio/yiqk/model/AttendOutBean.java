/*
 * Holds three strings with an _out suffix and a list of PicBean entries, and renders all four in
 * toString.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, so writing it also writes every PicBean in pic, which must then be
 * Serializable as well for the write to succeed.
 */
public class AttendOutBean implements Serializable {

	private String atime_out;
	private String remark_out;
	private String address_out;

	private List<PicBean> pic;

	@Override
	public String toString() {
		// A null field is concatenated as the text null rather than throwing, and pic prints
		// through List.toString, one element toString at a time.
		return "AttendOutBean [atime_out=" + atime_out + ", remark_out="
				+ remark_out + ", address_out=" + address_out + ", pic=" + pic
				+ "]";
	}

	public String getAtime_out() {
		return atime_out;
	}

	public void setAtime_out(String atime_out) {
		this.atime_out = atime_out;
	}

	public String getRemark_out() {
		return remark_out;
	}

	public void setRemark_out(String remark_out) {
		this.remark_out = remark_out;
	}

	public String getAddress_out() {
		return address_out;
	}

	public void setAddress_out(String address_out) {
		this.address_out = address_out;
	}

	public List<PicBean> getPic() {
		return pic;
	}

	public void setPic(List<PicBean> pic) {
		this.pic = pic;
	}

}
