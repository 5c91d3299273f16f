// Stand-in for Xiaomi push's log zipper: packs the push log files of a period (the files in the
// app's external "MiPushLog" folder last modified in it, at most maxDays days back from its end)
// into one zip.
package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class a {
	private static final long DAY = 24L * 60 * 60 * 1000;

	private int maxDays = 7;

	/** Sets how many days back from the period's end are packed at most. */
	void a(int maxDays) {
		this.maxDays = maxDays;
	}

	/** The zip written in dir, or null when the period has no log file or writing fails. */
	File a(Context context, Date from, Date to, File dir) {
		File[] files = new File(context.getExternalFilesDir(null) + "/MiPushLog").listFiles();
		long start = Math.max(from.getTime(), to.getTime() - maxDays * DAY);
		List<File> picked = new ArrayList<File>();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.lastModified() >= start && file.lastModified() <= to.getTime()) {
					picked.add(file);
				}
			}
		}
		if (picked.isEmpty()) {
			return null;
		}
		File zip = new File(dir, "log_" + to.getTime() + ".zip");
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
			try {
				byte[] buffer = new byte[8192];
				for (File file : picked) {
					out.putNextEntry(new ZipEntry(file.getName()));
					InputStream in = new FileInputStream(file);
					try {
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
					}
					out.closeEntry();
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			zip.delete();
			return null;
		}
		return zip;
	}
}
