// Stand-in for AMap's LocationSource: an app-side supplier of positions for the map's
// my-location layer. The map activates it when that layer is enabled.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
