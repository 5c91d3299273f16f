/*
 * Holds one local album folder: name, image list, selection flag and a count field that is stored
 * rather than computed from imageList.
 */
package com.gartelio.yiqk.view.selectpicture;

import java.io.Serializable;
import java.util.List;

/**
 * 本地相册文件夹类
 */
public class ImageBucket implements Serializable {

	private static final long serialVersionUID = 5725207191529658858L;
	/** 是否选中 */
	public boolean isSelected = false;
	/** 图片数量 */
	public int count = 0;
	/** 相册的名称 */
	public String bucketName;
	/** 相册文件夹图片的集合 */
	public List<ImageItem> imageList;

}
