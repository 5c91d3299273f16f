/*
 * Static string and boolean access to one private SharedPreferences file named yiqk_cfg.
 */
package com.gartelio.yiqk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置：所有设置保存在同一个 SharedPreferences 文件中
 */
public class Cfg {
	private static final String NAME = "yiqk_cfg";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String loadStr(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void saveStr(Context context, String key, String value) {
		// commit writes synchronously on the calling thread; its success result is discarded.
		sp(context).edit().putString(key, value).commit();
	}

	public static boolean loadBool(Context context, String key) {
		// An unset boolean reads as false.
		return loadBool(context, key, false);
	}

	public static boolean loadBool(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void saveBool(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static void deleteStr(Context context, String key) {
		// remove clears the key whatever its stored type, so it also drops booleans.
		sp(context).edit().remove(key).commit();
	}
}
