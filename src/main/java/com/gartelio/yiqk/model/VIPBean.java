/*
 * Carries the fields of one application form as strings: company name, contact, contact number,
 * address, detailed address, vocation and a file path. Values pass through the getters and setters
 * unchanged, and toString joins all seven for logging.
 */
package com.gartelio.yiqk.model;

public class VIPBean {
	private String companyNameValues;
	private String contactValues;
	private String contactNumValues;
	private String addressValues;
	private String detailedAddressValues;
	private String vocationValues;
	/**
	 * Holds only a path string; the file itself is not opened or checked here.
	 */
	private String tradeFilePath;

	public String getCompanyNameValues() {
		return companyNameValues;
	}

	public void setCompanyNameValues(String companyNameValues) {
		this.companyNameValues = companyNameValues;
	}

	/**
	 * The lowercase c in getcontactValues and setcontactValues still yields a property named
	 * contactValues under JavaBeans naming, but direct callers must use this exact spelling.
	 */
	public String getcontactValues() {
		return contactValues;
	}

	public void setcontactValues(String contactValues) {
		this.contactValues = contactValues;
	}

	public String getContactNumValues() {
		return contactNumValues;
	}

	public void setContactNumValues(String contactNumValues) {
		this.contactNumValues = contactNumValues;
	}

	public String getAddressValues() {
		return addressValues;
	}

	public void setAddressValues(String addressValues) {
		this.addressValues = addressValues;
	}

	public String getDetailedAddressValues() {
		return detailedAddressValues;
	}

	public void setDetailedAddressValues(String detailedAddressValues) {
		this.detailedAddressValues = detailedAddressValues;
	}

	public String getVocationValues() {
		return vocationValues;
	}

	public void setVocationValues(String vocationValues) {
		this.vocationValues = vocationValues;
	}

	public String getTradeFilePath() {
		return tradeFilePath;
	}

	public void setTradeFilePath(String tradeFilePath) {
		this.tradeFilePath = tradeFilePath;
	}

	@Override
	public String toString() {
		// The output starts with the label ApplicationInformation, not VIPBean, so log searches
		// should look for that label.
		return "ApplicationInformation [companyNameValues=" + companyNameValues
				+ ", contactValues=" + contactValues + ", contactNumValues="
				+ contactNumValues + ", addressValues=" + addressValues
				+ ", detailedAddressValues=" + detailedAddressValues
				+ ", vocationValues=" + vocationValues + ", tradeFilePath="
				+ tradeFilePath + "]";
	}

}
