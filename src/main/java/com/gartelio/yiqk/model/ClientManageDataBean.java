/*
 * Mutable, serializable record made of string fields, a boolean selection mark and a list of
 * GappItemBean entries. Each field is read and written through a plain getter and setter with no
 * checks, conversion or copying. Callers fill it field by field and read it back, and toString
 * renders every field for logging.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;
import java.util.List;

public class ClientManageDataBean implements Serializable{
private String GAPP_ID;
private String TAB_ID;
private String DID;
private String CREATE_UTIME;
private String CREATE_TIME;
private String UID;
private String UNAME;
private String TITLE;
private String  LOGIN_USER;
private String GNAME;
/**
 * Starts false until setSelectflag is called. Its getter is named getSelectflag rather than
 * isSelectflag, so code that expects the boolean naming convention will not find an is-getter.
 */
private boolean selectflag;
private List<GappItemBean> ITEM;

public String toString(){
	// Null fields print as "null". ITEM is rendered by the list's own toString, which in turn
	// calls each item bean's toString.
	return "ClientManageDataBean [GAPP_ID=" + GAPP_ID + ", TAB_ID=" + TAB_ID
			+ ", DID=" + DID + ", CREATE_UTIME=" + CREATE_UTIME
			+ ", CREATE_TIME=" + CREATE_TIME + ", UID=" + UID + ", UNAME="
			+ UNAME + ", TITLE=" + TITLE + ", LOGIN_USER=" + LOGIN_USER
			+ ", GNAME=" + GNAME + ", selectflag=" + selectflag + ", ITEM="
			+ ITEM + "]";
}

public String getGAPP_ID() {
	return GAPP_ID;
}
public void setGAPP_ID(String gAPP_ID) {
	GAPP_ID = gAPP_ID;
}
public String getTAB_ID() {
	return TAB_ID;
}
public void setTAB_ID(String tAB_ID) {
	TAB_ID = tAB_ID;
}
public String getDID() {
	return DID;
}
public void setDID(String dID) {
	DID = dID;
}
public String getCREATE_UTIME() {
	return CREATE_UTIME;
}
public void setCREATE_UTIME(String cREATE_UTIME) {
	CREATE_UTIME = cREATE_UTIME;
}
public String getCREATE_TIME() {
	return CREATE_TIME;
}
public void setCREATE_TIME(String cREATE_TIME) {
	CREATE_TIME = cREATE_TIME;
}
public String getUID() {
	return UID;
}
public void setUID(String uID) {
	UID = uID;
}
public String getUNAME() {
	return UNAME;
}
public void setUNAME(String uNAME) {
	UNAME = uNAME;
}

public String getTITLE() {
	return TITLE;
}
public void setTITLE(String tITLE) {
	TITLE = tITLE;
}
public String getLOGIN_USER() {
	return LOGIN_USER;
}
public void setLOGIN_USER(String lOGIN_USER) {
	LOGIN_USER = lOGIN_USER;
}

public String getGNAME() {
	return GNAME;
}

public void setGNAME(String gNAME) {
	GNAME = gNAME;
}
public boolean getSelectflag() {
	return selectflag;
}
public void setSelectflag(boolean selectflag) {
	this.selectflag = selectflag;
}

public List<GappItemBean> getITEM() {
	return ITEM;
}

/**
 * Keeps the caller's list reference rather than a copy, so later changes to that list are visible
 * through getITEM.
 */
public void setITEM(List<GappItemBean> iTEM) {
	ITEM = iTEM;
}

}
