/*
 * Serializable record of one saved favourite, holding string fields plus an int resID. The
 * accessors only store and return values, and toString prints all seven fields.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

/*收藏列表:
FLAG
AID-收藏ID
TID-收藏类别
ANAME-收藏显示
PATH-路径
CODE_TYPE-编码类型(0-二维码 1-条码)
IMG-头像图片(url地址)
*/
public class FavorBean implements Serializable {
	/**
	 * A fixed version id lets serialized instances keep loading after compatible changes to the
	 * class. Changing the fields incompatibly while keeping this value can make reading older data
	 * fail.
	 */
	private static final long serialVersionUID = 1L;
	private String aid;
	private String code_type;
	private String path_url;
	private String aname;
	private String img;
	private String tid;
	/**
	 * Reads 0 until setResID is called, while the string fields read null.
	 */
	private int resID;
	
	public String toString(){
		return "FavorBean [aid=" + aid + ", code_type=" + code_type
				+ ", path_url=" + path_url + ", aname=" + aname + ", img="
				+ img + ", tid=" + tid + ", resID=" + resID + "]";
	}

	public int getResID() {
		return resID;
	}

	public void setResID(int resID) {
		this.resID = resID;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getCode_type() {
		return code_type;
	}

	public void setCode_type(String code_type) {
		this.code_type = code_type;
	}

	public String getPath_url() {
		return path_url;
	}

	public void setPath_url(String path_url) {
		this.path_url = path_url;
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

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
