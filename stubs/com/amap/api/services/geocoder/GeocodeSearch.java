// Stand-in for AMap's reverse-geocode service (no network, no map data): a point is named by its
// own coordinates, "latitude longitude" with six decimals and no comma (the app keeps places in
// "lon,lat,name" strings), and its one place is that point under that name. The answer (code 0)
// reaches the listener on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
	/** Coordinate type of AMap's own positions. */
	public static final String AMAP = "amap";

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		LatLonPoint point = query.point;
		String text = String.format(Locale.US, "%.6f %.6f", point.getLatitude(), point.getLongitude());
		List<PoiItem> pois = new ArrayList<PoiItem>();
		pois.add(new PoiItem(point, text));
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(text, pois));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}
}
