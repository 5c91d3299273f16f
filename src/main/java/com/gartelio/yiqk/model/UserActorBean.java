/*
 * Pairs a privilege id and name with a boolean that marks whether it is selected.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

/**
 * 用户角色实体类
 */
public class UserActorBean implements Serializable {

	private String priv_id;
	private String priv_name;
	/**
	 * selectflag is a primitive boolean, so it starts as false and can never hold null.
	 */
	private boolean selectflag;

	@Override
	public String toString() {
		return "UserActorBean [priv_id=" + priv_id + ", priv_name=" + priv_name
				+ ", selectflag=" + selectflag + "]";
	}

	public void setPriv_id(String priv_id) {
		this.priv_id = priv_id;
	}
	public String getPriv_id() {
		return this.priv_id;
	}
	public void setPriv_name(String priv_name) {
		this.priv_name = priv_name;
	}
	public String getPriv_name() {
		return this.priv_name;
	}
	/**
	 * The boolean is read through get rather than is, so the read method is named getSelectflag.
	 */
	public boolean getSelectflag() {
		return selectflag;
	}
	public void setSelectflag(boolean selectflag) {
		this.selectflag = selectflag;
	}

}
