/*
 * Serializable holder for one post: wid, uid, avatar, name, message and time, counts, an is_like
 * flag and a list of PicBean. Because PicBean is Serializable as well, the whole object can be
 * passed in an Intent or Bundle.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;
import java.util.List;

public class SNSBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String wid;
	private String uid;
	private String avatar;
	private String name;
	private String message;
	private String time;
	/**
	 * comment_num and like_num are Strings, so incrementing them needs parsing and reformatting by
	 * the caller.
	 */
	private String comment_num;
	private String like_num;
	/**
	 * is_like is a String flag, not a boolean, and reads null until set.
	 */
	private String is_like;
	/**
	 * setPic stores the caller's list by reference, and getPic returns null until it is set.
	 */
	private List<PicBean> pic;

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public List<PicBean> getPic() {
		return pic;
	}

	public void setPic(List<PicBean> pic) {
		this.pic = pic;
	}
}
