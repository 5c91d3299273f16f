// Stand-in for AMap's Marker: a marker placed on the map from its options. No info window is
// drawn, so it is never shown.
package com.amap.api.maps.model;

public class Marker {
	private final LatLng position;
	private final String title;
	private String snippet;
	private BitmapDescriptor icon;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}
}
