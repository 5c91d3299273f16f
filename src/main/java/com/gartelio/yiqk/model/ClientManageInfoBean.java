/*
 * Serializable holder of twelve string settings, passed around as one object and filled through
 * setters. Every value is kept as text rather than as a boolean or number, including the ones
 * whose names start with IS_, so callers decide how to compare or parse it. The accessors only
 * store and return the reference, and toString lists all twelve fields in declaration order.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class ClientManageInfoBean implements Serializable {
	/**
	 * Unset fields stay null and nothing here supplies a default, so a reader of any IS_ value
	 * must handle null as well as its expected text.
	 */
	private String IS_NEW ;
	private String IS_EDIT ;
	private String IS_DELETE;
	private String IS_QUERY ;
	private String NEW_TITLE;
	/**
	 * The COL_ fields each hold a single string, and no splitting or parsing of their contents
	 * happens in this class.
	 */
	private String COL_NOT_VIEW_EDIT;
	private String COL_NOT_VIEW_READ;
	private String COL_QUERY;
	private String IS_LIST_ALL ;
	private String FLOW_STYLE;
	private String  FLOW_NEXT_APP ;
	private String FLOW_STOP ;
	
	public String toString(){
		// Output keeps the field order of the declarations above, and null values appear as the
		// word "null".
		return "ClientManageInfoBean [IS_NEW=" + IS_NEW + ", IS_EDIT=" + IS_EDIT
				+ ", IS_DELETE=" + IS_DELETE + ", IS_QUERY=" + IS_QUERY
				+ ", NEW_TITLE=" + NEW_TITLE + ", COL_NOT_VIEW_EDIT="
				+ COL_NOT_VIEW_EDIT + ", COL_NOT_VIEW_READ="
				+ COL_NOT_VIEW_READ + ", COL_QUERY=" + COL_QUERY
				+ ", IS_LIST_ALL=" + IS_LIST_ALL + ", FLOW_STYLE="
				+ FLOW_STYLE + ", FLOW_NEXT_APP=" + FLOW_NEXT_APP
				+ ", FLOW_STOP=" + FLOW_STOP + "]";
	}
	public String getIS_NEW() {
		return IS_NEW;
	}
	public void setIS_NEW(String iS_NEW) {
		IS_NEW = iS_NEW;
	}
	public String getIS_EDIT() {
		return IS_EDIT;
	}
	public void setIS_EDIT(String iS_EDIT) {
		IS_EDIT = iS_EDIT;
	}
	public String getIS_DELETE() {
		return IS_DELETE;
	}
	public void setIS_DELETE(String iS_DELETE) {
		IS_DELETE = iS_DELETE;
	}
	public String getIS_QUERY() {
		return IS_QUERY;
	}
	public void setIS_QUERY(String iS_QUERY) {
		IS_QUERY = iS_QUERY;
	}
	public String getNEW_TITLE() {
		return NEW_TITLE;
	}
	public void setNEW_TITLE(String nEW_TITLE) {
		NEW_TITLE = nEW_TITLE;
	}
	public String getCOL_NOT_VIEW_EDIT() {
		return COL_NOT_VIEW_EDIT;
	}
	public void setCOL_NOT_VIEW_EDIT(String cOL_NOT_VIEW_EDIT) {
		COL_NOT_VIEW_EDIT = cOL_NOT_VIEW_EDIT;
	}
	public String getCOL_NOT_VIEW_READ() {
		return COL_NOT_VIEW_READ;
	}
	public void setCOL_NOT_VIEW_READ(String cOL_NOT_VIEW_READ) {
		COL_NOT_VIEW_READ = cOL_NOT_VIEW_READ;
	}
	public String getCOL_QUERY() {
		return COL_QUERY;
	}
	public void setCOL_QUERY(String cOL_QUERY) {
		COL_QUERY = cOL_QUERY;
	}
	public String getIS_LIST_ALL() {
		return IS_LIST_ALL;
	}
	public void setIS_LIST_ALL(String iS_LIST_ALL) {
		IS_LIST_ALL = iS_LIST_ALL;
	}
	public String getFLOW_STYLE() {
		return FLOW_STYLE;
	}
	public void setFLOW_STYLE(String fLOW_STYLE) {
		FLOW_STYLE = fLOW_STYLE;
	}
	public String getFLOW_NEXT_APP() {
		return FLOW_NEXT_APP;
	}
	public void setFLOW_NEXT_APP(String fLOW_NEXT_APP) {
		FLOW_NEXT_APP = fLOW_NEXT_APP;
	}
	public String getFLOW_STOP() {
		return FLOW_STOP;
	}
	public void setFLOW_STOP(String fLOW_STOP) {
		FLOW_STOP = fLOW_STOP;
	}
	

	
}
