/*
 * One chart entry holding gapp_id, gapp_name, sum and priv, all kept as strings with plain
 * accessors.
 */
package com.gartelio.yiqk.model;

public class CrmChartsBean {
	private String gapp_id;
	private String gapp_name;
	/**
	 * The total is text, so any arithmetic on it requires the caller to parse it first, and a null
	 * or non-numeric value must be handled there.
	 */
	private String sum;
	private String priv;
	public String toString() {
		return "CrmChartsBean [gapp_id=" + gapp_id + ", gapp_name="
				+ gapp_name + ", sum=" + sum + ", priv=" + priv + "]";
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
	public String getSum() {
		return sum;
	}
	public void setSum(String sum) {
		this.sum = sum;
	}
	public String getPriv() {
		return priv;
	}
	public void setPriv(String priv) {
		this.priv = priv;
	}
	
}
