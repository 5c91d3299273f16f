/*
 * Wraps one list of table rows under the property tableid.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;
import java.util.List;

/**
 * 子表实体类
 */
public class SlaveTableBean implements Serializable {

	private List<TableRowBean> tableid;

	@Override
	public String toString() {
		// Relies on the list's own toString, so each row prints as TableRowBean prints itself, and
		// a null list prints as null.
		return "SlaveTableBean [tableid=" + tableid + "]";
	}

	public List<TableRowBean> getTableid() {
		return tableid;
	}

	public void setTableid(List<TableRowBean> tableid) {
		this.tableid = tableid;
	}


}
