/*
 * Serializable holder for the tab_id, tab_name, gapp_id, did and count strings plus an item list
 * of NewItemBean.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;
import java.util.List;

public class ClientManageDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tab_id;
	private String tab_name;
	private String gapp_id;
	private String did;
	/**
	 * count is a String, so any arithmetic on it needs parsing first.
	 */
	private String count;
	/**
	 * setItem keeps the caller's list by reference, so later changes to that list show through
	 * getItem. getItem returns null until setItem runs.
	 */
	private List<NewItemBean> item;

	public String getTab_id() {
		return tab_id;
	}

	public void setTab_id(String tab_id) {
		this.tab_id = tab_id;
	}

	public String getTab_name() {
		return tab_name;
	}

	public void setTab_name(String tab_name) {
		this.tab_name = tab_name;
	}

	public String getGapp_id() {
		return gapp_id;
	}

	public void setGapp_id(String gapp_id) {
		this.gapp_id = gapp_id;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<NewItemBean> getItem() {
		return item;
	}

	public void setItem(List<NewItemBean> item) {
		this.item = item;
	}
}
