/*
 * Plain holder of ten String fields with matching getters and setters; every field is null until
 * its setter runs. It does not implement Serializable, so unlike most beans beside it, it cannot
 * be written by ObjectOutputStream or ACache.put(String, Serializable).
 */
package com.gartelio.yiqk.model;

public class UnitBean {
	/**
	 * Only getters and setters touch these fields; there is no validation, so empty or null values
	 * pass through unchanged.
	 */
	private String uname;
	private String tel;
	private String fax;
	private String post;
	private String address;
	private String url;
	private String mail;
	private String bname;
	private String bno;
	private String message;

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getBname() {
		return bname;
	}

	public void setBname(String bname) {
		this.bname = bname;
	}

	public String getBno() {
		return bno;
	}

	public void setBno(String bno) {
		this.bno = bno;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
