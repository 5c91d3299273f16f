/*
 * Serializable record of fifteen upper-case string fields, each with a setter and getter that
 * store and return the value unchanged. No field is required, parsed or checked, and none is
 * derived from another.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

/**
 <名片Bean>
 */
public class CamCardBean implements Serializable{
	/**
	 * Accessors reuse the upper-case field names verbatim, as in getTELCELL, so any code that
	 * finds accessors by name must match that casing.
	 */
	private String CID;
	private String UID;
	/**
	 * CTIME is held as a string, not a date; nothing here parses or formats it.
	 */
	private String CTIME;
	private String CNO;
	private String N;
	private String FN;
	private String X_IS_IMQQWORK;
	private String EMAILWORK;
	private String ORGWORK;
	private String TITLE;
	/**
	 * The TELCELL, TELWORK and TELWORKFAX fields are independent strings, and no method prefers
	 * one over another.
	 */
	private String TELCELL;
	private String TELWORK;
	private String TELWORKFAX;
	private String URLHOMEPAGE;
	private String ADRWORK;

	/**
	 * Setters take the value as given, including null or empty strings.
	 */
	public void setCID(String CID) {

		this.CID = CID;
	}

	public String getCID() {

		return CID;
	}

	public void setUID(String UID) {

		this.UID = UID;
	}

	public String getUID() {

		return UID;
	}

	public void setCTIME(String CTIME) {

		this.CTIME = CTIME;
	}

	public String getCTIME() {

		return CTIME;
	}

	public void setCNO(String CNO) {

		this.CNO = CNO;
	}

	public String getCNO() {

		return CNO;
	}

	public void setN(String N) {

		this.N = N;
	}

	public String getN() {

		return N;
	}

	public void setFN(String FN) {

		this.FN = FN;
	}

	public String getFN() {

		return FN;
	}

	public void setX_IS_IMQQWORK(String X_IS_IMQQWORK) {

		this.X_IS_IMQQWORK = X_IS_IMQQWORK;
	}

	public String getX_IS_IMQQWORK() {

		return X_IS_IMQQWORK;
	}

	public void setEMAILWORK(String EMAILWORK) {

		this.EMAILWORK = EMAILWORK;
	}

	public String getEMAILWORK() {

		return EMAILWORK;
	}

	public void setORGWORK(String ORGWORK) {

		this.ORGWORK = ORGWORK;
	}

	public String getORGWORK() {

		return ORGWORK;
	}

	public void setTITLE(String TITLE) {

		this.TITLE = TITLE;
	}

	public String getTITLE() {

		return TITLE;
	}

	public void setTELCELL(String TELCELL) {

		this.TELCELL = TELCELL;
	}

	public String getTELCELL() {

		return TELCELL;
	}

	public void setTELWORK(String TELWORK) {

		this.TELWORK = TELWORK;
	}

	public String getTELWORK() {

		return TELWORK;
	}

	public void setTELWORKFAX(String TELWORKFAX) {

		this.TELWORKFAX = TELWORKFAX;
	}

	public String getTELWORKFAX() {

		return TELWORKFAX;
	}

	public void setURLHOMEPAGE(String URLHOMEPAGE) {

		this.URLHOMEPAGE = URLHOMEPAGE;
	}

	public String getURLHOMEPAGE() {

		return URLHOMEPAGE;
	}

	public void setADRWORK(String ADRWORK) {

		this.ADRWORK = ADRWORK;
	}

	public String getADRWORK() {

		// Returns null if setADRWORK was never called.
		return ADRWORK;
	}


}
