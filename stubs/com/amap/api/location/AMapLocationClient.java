// Stand-in for AMap's location client: positions come from the device's LocationManager (its GPS
// and network providers: the freshest last known position at once, then updates) and reach the
// listener on the main thread. In one-shot mode the first position ends the request. With no
// enabled provider the listener gets a failure (error code NO_PROVIDER).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
	/** Error code of a failure because no GPS or network provider is enabled. */
	static final int NO_PROVIDER = 1;

	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (option.onceLocation) {
				manager.removeUpdates(this);
			}
			deliver(new AMapLocation(location));
		}
	};

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		stopLocation();
		List<String> providers = new ArrayList<String>();
		for (String provider : manager.getProviders(true)) {
			if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
				providers.add(provider);
			}
		}
		if (providers.isEmpty()) {
			post(new AMapLocation(NO_PROVIDER));
			return;
		}
		Location last = null;
		for (String provider : providers) {
			Location known = manager.getLastKnownLocation(provider);
			if (known != null && (last == null || known.getTime() > last.getTime())) {
				last = known;
			}
		}
		if (last != null) {
			post(new AMapLocation(last));
			if (option.onceLocation) {
				return;
			}
		}
		for (String provider : providers) {
			manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
		}
	}

	public void stopLocation() {
		handler.removeCallbacksAndMessages(null);
		manager.removeUpdates(updates);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private void post(final AMapLocation location) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(location);
			}
		});
	}

	private void deliver(AMapLocation location) {
		if (listener != null) {
			listener.onLocationChanged(location);
		}
	}
}
