package com.gartelio.yiqk.model;

public class AddFavBean {
	/**
	 * Read directly by FavAddAdapter for the row's checkbox; false until set.
	 */
	public boolean checked;
	private String tname;
	private String aname;
	private String img;

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getAname() {
		return aname;
	}

	public void setAname(String aname) {
		this.aname = aname;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
