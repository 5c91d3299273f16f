// Stand-in for AMap's keyword place search (no network, no place data): a search finds one place,
// named by the keyword, at the device's last known position (Android's LocationManager; 0,0 when
// there is none); the result (code 0) reaches the listener on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	/** A keyword search of one kind of place within a city ("" for the whole country). */
	public static class Query {
		final String keyword;
		final String type;
		final String city;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.type = type;
			this.city = city;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPoiSearchListener listener;

	private final Context context;
	private final Query query;

	public PoiSearch(Context context, Query query) {
		this.context = context;
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		Location here = null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getAllProviders()) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (here == null || l.getTime() > here.getTime())) {
				here = l;
			}
		}
		found.add(new PoiItem(new LatLonPoint(here == null ? 0 : here.getLatitude(), here == null ? 0 : here.getLongitude()), query.keyword));
		final PoiResult result = new PoiResult(found);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 0);
				}
			}
		});
	}
}
