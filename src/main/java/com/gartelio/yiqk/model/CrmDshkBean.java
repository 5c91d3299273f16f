/*
 * Holds gapp_id, gapp_name and priv together with a list of CrmCompanyBean entries. The accessors
 * only store and return references.
 */
package com.gartelio.yiqk.model;

import java.util.List;

public class CrmDshkBean {
	private String gapp_id;
	private String gapp_name;
	private String priv;
	private List<CrmCompanyBean> data;
public String toString(){
	return "CrmDshkBean [gapp_id=" + gapp_id + ", gapp_name=" + gapp_name
			+ ", priv=" + priv + ", data=" + data + "]";
}
public String getPriv() {
	return priv;
}
public void setPriv(String priv) {
	this.priv = priv;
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
public List<CrmCompanyBean> getData() {
	return data;
}
/**
 * Stores the given list itself rather than a copy, so the caller's later changes show through
 * getData.
 */
public void setData(List<CrmCompanyBean> data) {
	this.data = data;
}
}
