/*
 * One entry holding gapp_id, gapp_name, num and priv as strings, plus an int res_id, all with
 * plain accessors.
 */
package com.gartelio.yiqk.model;

public class CrmTwoBean {
	private String gapp_id;
	private String gapp_name;
	/**
	 * The count is kept as text, so callers parse it before doing any arithmetic.
	 */
	private String num;
	private String priv;
	/**
	 * As an int, res_id reads 0 until setRes_id is called, whereas the string fields read null.
	 */
	private int res_id;
	public String toString() {
		return "CrmTwoBean [gapp_id=" + gapp_id + ", gapp_name=" + gapp_name
				+ ", num=" + num + ", priv=" + priv + ", res_id=" + res_id
				+ "]";
	}
	public String getPriv() {
		return priv;
	}
	public void setPriv(String priv) {
		this.priv = priv;
	}
	public int getRes_id() {
		return res_id;
	}
	public void setRes_id(int res_id) {
		this.res_id = res_id;
	}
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
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}

}
