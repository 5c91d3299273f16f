// Stand-in for AMap's AMapLocation: a device position from Android's LocationManager, with an
// error code (0 for a position). A device fix carries no address, so the address fields are
// empty.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final int errorCode;

	/** A position from the device. */
	AMapLocation(Location fix) {
		super(fix);
		errorCode = 0;
	}

	/** A failure: no position, with a non-zero code. */
	AMapLocation(int errorCode) {
		super("");
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getAddress() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getCityCode() {
		return "";
	}
}
