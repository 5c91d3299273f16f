// Stand-in for Xiaomi push's MiPushClient (no push server): the alias this device is known by
// is kept in the "mipush" SharedPreferences under "alias".
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public final class MiPushClient {
	private MiPushClient() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
	}

	public static void setAlias(Context context, String alias, String category) {
		prefs(context).edit().putString("alias", alias).apply();
	}

	/** Drops the alias if it is the one set. */
	public static void unsetAlias(Context context, String alias, String category) {
		SharedPreferences prefs = prefs(context);
		if (alias != null && alias.equals(prefs.getString("alias", null))) {
			prefs.edit().remove("alias").apply();
		}
	}
}
