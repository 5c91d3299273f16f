// Stand-in for AMap's BitmapDescriptor: the source of a marker icon (a drawable id or a view).
// Nothing is drawn, so the source is only kept.
package com.amap.api.maps.model;

import android.view.View;

public class BitmapDescriptor {
	final int resourceId;
	final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}
}
