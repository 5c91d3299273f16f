/*
 * Pairs tname with an app list of FavorBean. Writing it out succeeds only if the FavorBean
 * elements are serializable too.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;
import java.util.List;

public class FavorBean2 implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tname;
	private List<FavorBean> app;

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public List<FavorBean> getApp() {
		return app;
	}

	public void setApp(List<FavorBean> app) {
		this.app = app;
	}
}
