/*
 * Serializable holder of one social post: a UUID, twelve String fields and three lists of
 * SocialPics, SocialComments and SocialPraisePeople. All fields start null, including the lists,
 * so readers must check before iterating. Serializing the bean writes the lists with it, which
 * works only while the list implementation and each element type stay Serializable; all three
 * element classes implement it.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class SocialEnterBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Accessed through getUUID and setUUID, not getUuid; java.util.UUID is itself Serializable.
	 */
	private UUID uuid;
	private String qwid;
	private String uid;
	private String name;
	private String headPicture;
	private String message;
	private String date;
	/**
	 * comment_num, is_like and like_num are Strings like the other text fields, so counting or
	 * testing them needs parsing first.
	 */
	private String comment_num;
	private String is_like;
	private String like_num;
	private String pname;
	private String ename;
	private String vip;
	private List<SocialPics> listPics;
	private List<SocialComments> listSC;
	private List<SocialPraisePeople> listSPP;

	public UUID getUUID() {
		return uuid;
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	public String getQwid() {
		return qwid;
	}

	public void setQwid(String qwid) {
		this.qwid = qwid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadPicture() {
		return headPicture;
	}

	public void setHeadPicture(String headPicture) {
		this.headPicture = headPicture;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	/**
	 * Getter and setter names are irregular: getlistPics and getlistSPP keep a lowercase l while
	 * getListSC capitalises it, and the setters follow the same spelling.
	 */
	public List<SocialPics> getlistPics() {
		return listPics;
	}

	public void setlistPics(List<SocialPics> listPics) {
		this.listPics = listPics;
	}

	public List<SocialComments> getListSC() {
		return listSC;
	}

	public void setListSC(List<SocialComments> listSC) {
		this.listSC = listSC;
	}

	public List<SocialPraisePeople> getlistSPP() {
		return listSPP;
	}

	public void setlistSPP(List<SocialPraisePeople> listSPP) {
		this.listSPP = listSPP;
	}
}
