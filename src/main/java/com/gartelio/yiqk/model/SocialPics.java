/*
 * Serializable wrapper for one String pic, kept in SocialEnterBean's listPics.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class SocialPics implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pic;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
