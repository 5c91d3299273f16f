/*
 * Serializable record holding seven string fields that are only stored and returned by their
 * accessors. Nothing is validated or converted, so values leave exactly as they were set,
 * including null.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class ConnectBean implements Serializable {
/*
 * (结果数据)联系对象的列表:
◆字段定义:
NO-编号
APP-应用ID
APP_NAME-应用名称
TABLE-表名称
COLUMN-字段编号
COL_FROM-字段名称
IS_NEW-新建参数
 */
	private String CNO;
	/**
	 * CONNECT_APP and CONNECT_APP_NAME are set independently, and nothing here keeps the id and
	 * the name consistent with each other.
	 */
	private String CONNECT_APP;
	private String CONNECT_APP_NAME;
	private String CONNECT_TABLE;
	private String CONNECT_COLUMN;
	private String COL_FROM;
	private String IS_NEW;
	
	public String toString(){
		// Prints every field in declaration order, and null fields appear as "null".
		return "ConnectBean [CNO=" + CNO + ", CONNECT_APP=" + CONNECT_APP
				+ ", CONNECT_APP_NAME=" + CONNECT_APP_NAME
				+ ", CONNECT_TABLE=" + CONNECT_TABLE + ", CONNECT_COLUMN="
				+ CONNECT_COLUMN + ", COL_FROM=" + COL_FROM + ", IS_NEW="
				+ IS_NEW + "]";
	}
	public String getCNO() {
		return CNO;
	}
	public void setCNO(String cNO) {
		CNO = cNO;
	}
	public String getCONNECT_APP() {
		return CONNECT_APP;
	}
	public void setCONNECT_APP(String cONNECT_APP) {
		CONNECT_APP = cONNECT_APP;
	}
	public String getCONNECT_APP_NAME() {
		return CONNECT_APP_NAME;
	}
	public void setCONNECT_APP_NAME(String cONNECT_APP_NAME) {
		CONNECT_APP_NAME = cONNECT_APP_NAME;
	}
	public String getCONNECT_TABLE() {
		return CONNECT_TABLE;
	}
	public void setCONNECT_TABLE(String cONNECT_TABLE) {
		CONNECT_TABLE = cONNECT_TABLE;
	}
	public String getCONNECT_COLUMN() {
		return CONNECT_COLUMN;
	}
	public void setCONNECT_COLUMN(String cONNECT_COLUMN) {
		CONNECT_COLUMN = cONNECT_COLUMN;
	}
	public String getCOL_FROM() {
		return COL_FROM;
	}
	public void setCOL_FROM(String cOL_FROM) {
		COL_FROM = cOL_FROM;
	}
	public String getIS_NEW() {
		return IS_NEW;
	}
	/**
	 * IS_NEW is kept as text, so callers compare its string value themselves.
	 */
	public void setIS_NEW(String iS_NEW) {
		IS_NEW = iS_NEW;
	}
	
}
