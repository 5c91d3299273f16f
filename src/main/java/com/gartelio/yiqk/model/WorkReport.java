/*
 * Plain, non-Serializable holder of six String fields, kind, name, num, type, url and quanx, each
 * with a getter and setter; num is text, so numeric use needs parsing. Nothing is checked on set,
 * so null or empty values pass straight through.
 */
package com.gartelio.yiqk.model;

public class WorkReport {
	private String kind;
	private String name;
	private String num;
	private String type;
	private String url;
	private String quanx;

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getQuanx() {
		return quanx;
	}

	public void setQuanx(String quanx) {
		this.quanx = quanx;
	}
}
