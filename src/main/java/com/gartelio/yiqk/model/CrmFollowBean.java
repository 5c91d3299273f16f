/*
 * Holds gapp_id, gapp_name, priv, num, name, time and did as strings, plus a toString that lists
 * every field.
 */
package com.gartelio.yiqk.model;

public class CrmFollowBean {
	private String gapp_id;
	private String gapp_name;
	private String priv;
	/**
	 * num is a String, so numeric use of it needs parsing first.
	 */
	private String num;
	private String name;
	private String time;
	private String did;

	public String getGapp_id() {
		return gapp_id;
	}

	public void setGapp_id(String gapp_id) {
		this.gapp_id = gapp_id;
	}

	public String getGapp_name() {
		return gapp_name;
	}

	public void setGapp_name(String gapp_name) {
		this.gapp_name = gapp_name;
	}

	public String getPriv() {
		return priv;
	}

	public void setPriv(String priv) {
		this.priv = priv;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	@Override
	public String toString() {
		// Fields appear in declaration order. With only did set to "5", the output ends in ",
		// time=null, did=5]".
		return "CrmFollowBean [gapp_id=" + gapp_id + ", gapp_name=" + gapp_name
				+ ", priv=" + priv + ", num=" + num + ", name=" + name
				+ ", time=" + time + ", did=" + did + "]";
	}
}
