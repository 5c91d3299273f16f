/*
 * Holds six independent CrmTwoBean entries, each set and read on its own. The class creates none
 * of them, so all start null.
 */
package com.gartelio.yiqk.model;

public class CrmReportBean {
/**
 * All six fields share one type, so swapping two setter calls still compiles and goes unnoticed.
 */
private CrmTwoBean qzkh;
private CrmTwoBean khgl;
private CrmTwoBean xsxs;
private CrmTwoBean khht;
private CrmTwoBean khfk;
private CrmTwoBean khhf;
public String toString(){
	// The text nests each entry's own toString in declaration order, and unset entries print as
	// "null".
	return "CrmReportBean [qzkh=" + qzkh + ", khgl=" + khgl + ", xsxs="
			+ xsxs + ", khht=" + khht + ", khfk=" + khfk + ", khhf=" + khhf
			+ "]";
}
public CrmTwoBean getQzkh() {
	return qzkh;
}
public void setQzkh(CrmTwoBean qzkh) {
	this.qzkh = qzkh;
}
public CrmTwoBean getKhgl() {
	return khgl;
}
public void setKhgl(CrmTwoBean khgl) {
	this.khgl = khgl;
}
public CrmTwoBean getXsxs() {
	return xsxs;
}
public void setXsxs(CrmTwoBean xsxs) {
	this.xsxs = xsxs;
}
public CrmTwoBean getKhht() {
	return khht;
}
public void setKhht(CrmTwoBean khht) {
	this.khht = khht;
}
public CrmTwoBean getKhfk() {
	return khfk;
}
public void setKhfk(CrmTwoBean khfk) {
	this.khfk = khfk;
}
public CrmTwoBean getKhhf() {
	return khhf;
}
public void setKhhf(CrmTwoBean khhf) {
	this.khhf = khhf;
}

}
