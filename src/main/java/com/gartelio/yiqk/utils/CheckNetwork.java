/*
 * Static checks on the active network from ConnectivityManager; both return false when there is
 * none.
 */
package com.gartelio.yiqk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检测
 */
public class CheckNetwork {

	/** 是否有已连接的网络 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// isConnected is stricter than isAvailable, which the other check uses.
		return info != null && info.isConnected();
	}

	/** 网络是否可用（已连接或正在连接） */
	public static boolean isOpenNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isAvailable();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated like no active network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
