// Stand-in for Xiaomi push's log uploader: runs queued steps (b_2: b() then c()) one at a time on
// a worker thread, each scheduled by access$5100, and keeps the zips waiting for upload (c in b_3).
// There is no push server, so nothing is sent.
package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class b {
	final Context c_2;
	/** Zips waiting for upload. */
	final Queue<c> b_3 = new ConcurrentLinkedQueue<c>();
	/** Steps still to run, in order. */
	final Queue<b_2> a = new ConcurrentLinkedQueue<b_2>();
	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

	b(Context context) {
		c_2 = context;
	}

	/** Runs the next queued step after delay milliseconds. */
	static void access$5100(final b owner, long delay) {
		owner.worker.schedule(new Runnable() {
			@Override
			public void run() {
				b_2 step = owner.a.poll();
				if (step != null) {
					step.b();
					step.c();
				}
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	/** One step: b() does the work, c() hands on its outcome. */
	abstract class b_2 {
		public abstract void b();

		public abstract void c();
	}

	/** A zip to upload: its tag, description, file, and whether the file goes after upload. */
	class c {
		final String tag;
		final String description;
		final File file;
		final boolean deleteSource;

		c(String tag, String description, File file, boolean deleteSource) {
			this.tag = tag;
			this.description = description;
			this.file = file;
			this.deleteSource = deleteSource;
		}
	}
}
