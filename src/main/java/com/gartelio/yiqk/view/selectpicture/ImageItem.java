/*
 * Holds one local photo's id, full-image path, thumbnail path and selection flag, serializable
 * with a fixed serialVersionUID.
 */
package com.gartelio.yiqk.view.selectpicture;

import java.io.Serializable;

/**
* 本地相册图片类
*/
public class ImageItem implements Serializable {

	private static final long serialVersionUID = -8910838378685472854L;
	/** 是否被选中 */
	public boolean isSelected = false;
	/** 缩略图地址 */
	public String thumbnailPath;
	/** 图片的地址 */
	public String imagePath;
	/** id号 */
	public String imageId;

}
