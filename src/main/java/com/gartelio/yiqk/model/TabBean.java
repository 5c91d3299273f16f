/*
 * Pairs a tab id with its name, both as strings, and prints them for logging.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

/**
 * 子表实体类
 *
 */
public class TabBean implements Serializable {

	private String TAB_ID;
	private String TAB_NAME;
	

	@Override
	public String toString() {
		return "TabBean [TAB_ID=" + TAB_ID + ", TAB_NAME=" + TAB_NAME + "]";
	}
	public String getTAB_ID() {
		return TAB_ID;
	}
	/**
	 * The fields are upper case, so the parameter tAB_ID does not shadow TAB_ID and no this
	 * qualifier is needed.
	 */
	public void setTAB_ID(String tAB_ID) {
		TAB_ID = tAB_ID;
	}
	public String getTAB_NAME() {
		return TAB_NAME;
	}
	public void setTAB_NAME(String tAB_NAME) {
		TAB_NAME = tAB_NAME;
	}
}
