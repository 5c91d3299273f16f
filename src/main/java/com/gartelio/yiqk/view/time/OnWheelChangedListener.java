package com.gartelio.yiqk.view.time;

/**
 * 滑轮改变监听器
 */
public interface OnWheelChangedListener {
	/**
	 * 改变回调
	 * @param wheel 滑轮
	 * @param oldValue 最后值
	 * @param newValue 当前值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
