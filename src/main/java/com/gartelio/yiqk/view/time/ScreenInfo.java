/*
 * Reads the default display's metrics once when constructed and reports the height in pixels.
 */
package com.gartelio.yiqk.view.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenInfo {
	private DisplayMetrics metrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public int getHeight() {
		return metrics.heightPixels;
	}
}
