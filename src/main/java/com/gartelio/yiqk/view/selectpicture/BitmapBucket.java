package com.gartelio.yiqk.view.selectpicture;

/**
 * 选图的共享设置：打开选图页前，调用方把这次最多还能选几张写进 max。
 */
public class BitmapBucket {
	/** How many pictures the picker may still add. */
	public static int max = 9;
}
