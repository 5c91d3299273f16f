/*
 * Container that groups four separately built beans (index, report, custom_follow, dshk), each of
 * its own type and held by reference.
 */
package com.gartelio.yiqk.model;

public class CrmBean {
private CrmIndexBean index;
private CrmReportBean report;
private CrmFollowBean custom_follow;
private CrmDshkBean dshk;
public String toString(){
	// Builds its text by calling each member's toString, so any member that was never set shows as
	// "null".
	return "CrmBean [index=" + index + ", report=" + report
			+ ", custom_follow=" + custom_follow + ", dshk=" + dshk + "]";
}
public CrmIndexBean getIndex() {
	return index;
}
public void setIndex(CrmIndexBean index) {
	this.index = index;
}
public CrmReportBean getReport() {
	return report;
}
public void setReport(CrmReportBean report) {
	this.report = report;
}
public CrmFollowBean getCustom_follow() {
	return custom_follow;
}
public void setCustom_follow(CrmFollowBean custom_follow) {
	this.custom_follow = custom_follow;
}
public CrmDshkBean getDshk() {
	return dshk;
}
public void setDshk(CrmDshkBean dshk) {
	this.dshk = dshk;
}


}
