package com.gartelio.yiqk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.gartelio.yiqk.gapp.GpsActivity;
import com.gartelio.yiqk.inferface.WatchedImplement;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;

/**
 * The application: the shared watcher list of unread counts, the foreground flag, the WeChat
 * share api and its scene, and the location callback that GpsActivity answers for the chat.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	/** The chat's location request, answered by GpsActivity in its mode 3. */
	public static RongIM.LocationProvider.LocationCallback mCallback;

	public WatchedImplement watched = new WatchedImplement();
	public boolean isActive = true;
	public IWXAPI api;
	public int scene;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		RongIM.setLocationProvider(new RongIM.LocationProvider() {
			@Override
			public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback callback) {
				mCallback = callback;
				Intent intent = new Intent(context, GpsActivity.class);
				intent.putExtra("state", 3);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}
}
