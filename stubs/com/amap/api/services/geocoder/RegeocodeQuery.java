// Stand-in for AMap search's RegeocodeQuery: a point to name. The search radius and the
// coordinate type are taken but change nothing, as the stand-in names only the point itself.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}
}
