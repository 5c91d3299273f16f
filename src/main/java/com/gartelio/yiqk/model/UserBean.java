/*
 * Serializable holder of one person with a selection flag; identity rests on uid alone, so two
 * beans with the same uid compare equal and hash alike whatever their other fields hold.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class UserBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Not part of equals or hashCode, so toggling it on a bean inside a HashSet keeps the set
	 * consistent.
	 */
	private boolean selectflag;
	private String uid;
	private String name;
	private String avatar;
	private String phone;
	private String did;
	private String dname;
	private String pname;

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	/**
	 * Starts false. The getter is getSelectflag rather than isSelectflag.
	 */
	public boolean getSelectflag() {
		return selectflag;
	}

	public void setSelectflag(boolean selectflag) {
		this.selectflag = selectflag;
	}

	/**
	 * Two beans are the same person when their uids match, so a HashSet of receivers keeps each
	 * uid once.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UserBean)) {
			return false;
		}
		UserBean other = (UserBean) o;
		// A null uid equals only another null uid; instanceof also lets a subclass instance
		// compare equal.
		return uid == null ? other.uid == null : uid.equals(other.uid);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null uid hashes to 0. Changing uid while the bean sits in a HashSet
		// leaves it under its old hash, so it is no longer found.
		return uid == null ? 0 : uid.hashCode();
	}
}
