/*
 * Holds did, name and yue as strings and adds a readable toString.
 */
package com.gartelio.yiqk.model;

public class CrmCompanyBean {
	private String did;
	private String name;
	private String yue;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getYue() {
		return yue;
	}

	public void setYue(String yue) {
		this.yue = yue;
	}

	@Override
	public String toString() {
		// With did "3", name "A" and yue unset, the result is CrmCompanyBean [did=3, name=A,
		// yue=null]; null fields print as "null".
		return "CrmCompanyBean [did=" + did + ", name=" + name + ", yue=" + yue
				+ "]";
	}
}
