package com.gartelio.yiqk.model;

import android.graphics.Bitmap;

/**
 * A row of the phone contact list: type 1 is a section title whose text is the letter, type 0 is
 * a contact with name, number and photo.
 */
public class MobileContactsBean {
	public final int type;
	public final String text;
	private String mName;
	private String mNumber;
	private Bitmap mBitmap;

	public MobileContactsBean(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmNumber() {
		return mNumber;
	}

	public void setmNumber(String mNumber) {
		this.mNumber = mNumber;
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
}
