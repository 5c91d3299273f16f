/*
 * Writes one log file into MiPushLog under the app's external files directory, then runs two steps
 * built by step() with the same owner. With external storage unmounted, owner.b_3 stays empty.
 * With it mounted, b_3 holds one entry whose file is non-empty and sits in .logcache under the
 * same directory.
 */
package com.xiaomi.push.log;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The push log step c: zips the period's logs into .logcache and queues the zip only when made. */
@RunWith(RobolectricTestRunner.class)
public class LogZipStepTest {
	private static c step(b owner) {
		Date now = new Date();
		// The dates run from one hour (3,600,000 ms) before now to one minute (60,000 ms) after,
		// around the log file just written.
		return new c(owner, 7, new Date(now.getTime() - 3600000L), new Date(now.getTime() + 60000L), "tag", "desc", false);
	}

	@Test
	public void theZipOfThePeriodIsQueuedOnlyWhenStorageIsUsable() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File logs = new File(app.getExternalFilesDir(null), "MiPushLog");
		logs.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(logs, "push.log"));
		out.write("registered".getBytes("UTF-8"));
		out.close();

		b owner = new b(app);
		// The owner is shared, so the empty check must run before the mounted run adds to b_3.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		c skipped = step(owner);
		skipped.b();
		skipped.c();
		assertTrue(owner.b_3.isEmpty());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		c made = step(owner);
		made.b();
		made.c();
		assertEquals(1, owner.b_3.size());
		File zip = owner.b_3.peek().file;
		assertEquals(new File(app.getExternalFilesDir(null), ".logcache").getCanonicalPath(), zip.getParentFile().getCanonicalPath());
		assertTrue(zip.length() > 0);
	}
}
