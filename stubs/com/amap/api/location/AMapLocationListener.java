// Stand-in for AMap's AMapLocationListener: receives each position (or failure) of a client.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
