// Stand-in for Xiaomi push's file helper: d() tells whether external storage is mounted for
// reading and writing.
package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

public class c {
	public static boolean d() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
