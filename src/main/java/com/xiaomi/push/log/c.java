package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

/**
 * Zips a period of logs in b(), then in c() queues the zip and moves on.
 */
class c extends b.b_2 {

    final b owner;

    final int maxDays;
    final Date startTime;
    final Date endTime;
    final String tag;
    final String description;
    final boolean deleteSource;

    File zip;

    c(final b owner, final int maxDays,
            final Date startTime, final Date endTime,
            final String tag, final String description,
            final boolean deleteSource) {
        // The superclass is an inner class of b, so it needs the owning instance.
        owner.super();
        this.owner = owner;
        this.maxDays = maxDays;
        this.startTime = startTime;
        this.endTime = endTime;
        this.tag = tag;
        this.description = description;
        this.deleteSource = deleteSource;
    }

    // Packs the logs of the given period into a zip under the external ".logcache" folder.
    @Override
    public void b() {
        // Without this check no zip is made, zip stays null, and c() queues nothing.
        if (com.xiaomi.channel.commonutils.file.c.d()) {
            try {

                final File cacheDir = new File(this.owner.c_2.getExternalFilesDir(null) + "/.logcache");
                cacheDir.mkdirs();
                // If the folder could not be made, return early; zip stays null and nothing is
                // queued.
                if (!cacheDir.isDirectory()) {
                    return;
                }
                final a zipper = new a();
                zipper.a(this.maxDays);
                this.zip = zipper.a(this.owner.c_2, this.startTime, this.endTime, cacheDir);
            } catch (final NullPointerException e) {
                // ignored
            }
        }
    }

    // Queues the created zip for upload and schedules the next step right away.
    @Override
    public void c() {
        // Only an existing zip is queued; a missing or failed one is skipped silently.
        if (this.zip != null && this.zip.exists()) {
            this.owner.b_3.add(this.owner.new c(this.tag,
                this.description, this.zip, this.deleteSource));
        }
        // Runs whether or not a zip was queued, so the chain never stalls.
        b.access$5100(this.owner, 0L);
    }
}
