/*
 * Groups four entries of the same CrmChartsBean type under the fields forecast, deal, returns and
 * target. Each slot is independent and stays null until it is set.
 */
package com.gartelio.yiqk.model;

public class CrmIndexBean {
private CrmChartsBean forecast;
private CrmChartsBean deal;
private CrmChartsBean returns;
private CrmChartsBean target;
public String toString(){
	// Delegates to each entry's toString and prints "null" for any slot that is unset.
	return "CrmIndexBean [forecast=" + forecast + ", deal=" + deal
			+ ", returns=" + returns + ", target=" + target + "]";
}
public CrmChartsBean getForecast() {
	return forecast;
}
public void setForecast(CrmChartsBean forecast) {
	this.forecast = forecast;
}
public CrmChartsBean getDeal() {
	return deal;
}
public void setDeal(CrmChartsBean deal) {
	this.deal = deal;
}
public CrmChartsBean getReturns() {
	return returns;
}
public void setReturns(CrmChartsBean returns) {
	this.returns = returns;
}
public CrmChartsBean getTarget() {
	return target;
}
public void setTarget(CrmChartsBean target) {
	this.target = target;
}
}
