/*
 * Runs a repeating AMap location client and posts each usable fix to one endpoint through
 * BaseService. onStartCommand sets the interval and optional starting point, onLocationChanged
 * compares each fix with mStart, and the two request methods either post a new point or refresh
 * the stored one. mStart and mFootid are the shared state: an accepted upload replaces both, and
 * updateTime sends mFootid back.
 */
package com.gartelio.yiqk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台足迹：足迹页关闭且定位开着时启动。每隔 time 分钟定位一次；离上一个上传点超过 50 米就上传
 * 新点（flag 1），否则只更新上一个点的驻留时间（flag 5）。启动时可带上上一个点的 lat、lon 和 id。
 */
public class LocationService extends Service implements AMapLocationListener {
	/**
	 * Relative path, so BaseService prefixes the saved host, or the registration address when no
	 * host is saved.
	 */
	private static final String URL = "/app/foot/a/data.php";

	private AMapLocationClient mLocationClient;
	/** The last uploaded point and its id; null until a point is known. */
	private LatLng mStart;
	private String mFootid;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int minutes = 5;
		if (intent != null) {
			// A missing extra also gives 5; with time 5 the interval below is 60000 * 5 = 300000
			// ms.
			minutes = intent.getIntExtra("time", 5);
			// Only a start carrying lat replaces the saved point; a start without it keeps
			// whatever mStart and mFootid already hold.
			if (intent.hasExtra("lat")) {
				mStart = new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lon", 0));
				mFootid = intent.getStringExtra("id");
			}
		}
		// The client is built once and reused; later starts only swap its options, so a new time
		// takes effect without adding a second listener.
		if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(this);
			mLocationClient.setLocationListener(this);
		}
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setOnceLocation(false);
		option.setInterval(60000L * minutes);
		mLocationClient.setLocationOption(option);
		mLocationClient.startLocation();
		// After the system kills and restarts the service it calls this with a null intent, so the
		// interval falls back to 5 minutes and mStart starts out null.
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A failed fix is logged and dropped: nothing is posted and mStart stays as it was.
		if (location.getErrorCode() != 0) {
			LogUtil.e("AmapErr", "Location ERR:" + location.getErrorCode());
			return;
		}
		LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
		// With no known point every fix is uploaded; otherwise a fix 50 m or closer, e.g. 30 m,
		// only refreshes the time, while 51 m uploads a new point.
		if (mStart != null && AMapUtils.calculateLineDistance(mStart, here) <= 50) {
			updateTime();
		} else {
			upload(here, location.getAddress());
		}
	}

	private void upload(final LatLng here, String address) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "1");
		// Seconds since the epoch, e.g. 1234567 ms becomes "1234"; create_time and update_time are
		// sent equal.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		params.addBodyParameter("create_time", time);
		params.addBodyParameter("update_time", time);
		params.addBodyParameter("lng", String.valueOf(here.longitude));
		params.addBodyParameter("lat", String.valueOf(here.latitude));
		params.addBodyParameter("location", address);
		new BaseService(this).executePostRequest(URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				try {
					JSONObject object = new JSONObject(data.result);
					// Only an accepted point becomes the one later fixes are measured from.
					if (object.getString("state").equals("1")) {
						mFootid = object.getString("id");
						mStart = here;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e("LocationService", "upload failed: " + msg);
			}
		});
	}

	private void updateTime() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "5");
		params.addBodyParameter("update_time", String.valueOf(System.currentTimeMillis() / 1000));
		// mFootid comes from the last accepted upload or from the start intent.
		params.addBodyParameter("id", mFootid);
		new BaseService(this).executePostRequest(URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e("LocationService", "--更新时间--" + data.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e("LocationService", "update failed: " + msg);
			}
		});
	}

	@Override
	public void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
		super.onDestroy();
	}
}
