/*
 * Holds an app title and a list of FavorBean2 entries; being Serializable, writing it also writes
 * that list and its elements.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;
import java.util.List;

public class AppBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String app_title;
	private List<FavorBean2> favor2;

	public List<FavorBean2> getFavor2() {
		// Returns the stored list itself, not a copy, so caller edits change this bean.
		return favor2;
	}

	public void setFavor2(List<FavorBean2> favor2) {
		this.favor2 = favor2;
	}

	public String getApp_title() {
		return app_title;
	}

	public void setApp_title(String app_title) {
		this.app_title = app_title;
	}

	

}
