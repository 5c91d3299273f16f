package com.gartelio.yiqk.view.time;

/**
 * 滚动时，滚轮更改监听器
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动开始
	 * @param wheel 滚轮
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚动结束
	 * @param wheel 滚轮
	 */
	void onScrollingFinished(WheelView wheel);
}
