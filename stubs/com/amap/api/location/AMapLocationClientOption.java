// Stand-in for AMap's AMapLocationClientOption: how a location client asks for positions (one
// position, or one every interval milliseconds).
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		/** GPS and network positions both. */
		Hight_Accuracy
	}

	AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	boolean onceLocation;
	long interval = 2000;

	public void setLocationMode(AMapLocationMode mode) {
		locationMode = mode;
	}

	public void setOnceLocation(boolean once) {
		onceLocation = once;
	}

	public void setInterval(long millis) {
		interval = millis;
	}
}
