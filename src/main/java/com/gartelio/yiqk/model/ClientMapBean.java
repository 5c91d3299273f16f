/*
 * Groups a list of ClientMapCompanyBean entries under one gappid and gappname with plain
 * accessors. It has no toString override and, unlike several sibling beans, does not implement
 * Serializable.
 */
package com.gartelio.yiqk.model;

import java.util.List;

public class ClientMapBean {
	private String gappid;
	private String gappname;
	private List<ClientMapCompanyBean> data;

	public String getGappid() {
		return gappid;
	}

	public void setGappid(String gappid) {
		this.gappid = gappid;
	}

	public String getGappname() {
		return gappname;
	}

	public void setGappname(String gappname) {
		this.gappname = gappname;
	}

	public List<ClientMapCompanyBean> getData() {
		return data;
	}

	public void setData(List<ClientMapCompanyBean> data) {
		this.data = data;
	}
}
