package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

/**
 * Zips a period of logs in b(), then in c() queues the zip and moves on.
 */
class c extends b.b_2 {

    final b h;

    final int b_3;
    final Date c_2;
    final Date d;
    final String e;
    final String f;
    final boolean g;

    File a;

    c(final b owner, final int maxDays,
            final Date startTime, final Date endTime,
            final String tag, final String description,
            final boolean deleteSource) {
        // The superclass is an inner class of b, so it needs the owning instance.
        owner.super();
        this.h = owner;
        this.b_3 = maxDays;
        this.c_2 = startTime;
        this.d = endTime;
        this.e = tag;
        this.f = description;
        this.g = deleteSource;
    }

    // Packs the logs of the given period into a zip under the external ".logcache" folder.
    @Override
    public void b() {
        // Without this check no zip is made, a stays null, and c() queues nothing.
        if (com.xiaomi.channel.commonutils.file.c.d()) {
            try {

                final File cacheDir = new File(this.h.c_2.getExternalFilesDir(null) + "/.logcache");
                cacheDir.mkdirs();
                // If the folder could not be made, return early; a stays null and nothing is
                // queued.
                if (!cacheDir.isDirectory()) {
                    return;
                }
                final a zipper = new a();
                zipper.a(this.b_3);
                this.a = zipper.a(this.h.c_2, this.c_2, this.d, cacheDir);
            } catch (final NullPointerException e) {
                // ignored
            }
        }
    }

    // Queues the created zip for upload and schedules the next step right away.
    @Override
    public void c() {
        // Only an existing zip is queued; a missing or failed one is skipped silently.
        if (this.a != null && this.a.exists()) {
            this.h.b_3.add(this.h.new c(this.e,
                this.f, this.a, this.g));
        }
        // Runs whether or not a zip was queued, so the chain never stalls.
        b.access$5100(this.h, 0L);
    }
}
