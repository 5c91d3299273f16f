/*
 * Picture grid for the enterprise feed, measured at its full content height exactly as MyGridView
 * does.
 */
package com.gartelio.yiqk.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 企业圈动态里的图片九宫格，和 MyGridView 一样按全部内容高度测量。
 */
public class SocialEnterGridView extends MyGridView {

	public SocialEnterGridView(Context context) {
		super(context);
	}

	public SocialEnterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
