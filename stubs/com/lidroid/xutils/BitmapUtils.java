// Stand-in for xUtils 2's BitmapUtils: loads an image (a local file path, or an http(s) URL that
// is downloaded into a disk cache) into a view. Decoding with BitmapFactory runs off the main
// thread; the result is shown on it and kept in a memory cache shared by all instances.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("deprecation")
public class BitmapUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final LruCache<String, Bitmap> MEMORY_CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
    /** The uri each view waits for, so that a recycled list row shows only its latest image. */
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final File diskCacheDir;
    private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();

    public BitmapUtils(Context context) {
        this.context = context;
        diskCacheDir = new File(context.getCacheDir(), "xBitmapCache");
    }

    public void configDefaultLoadingImage(int resId) {
        defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
    }

    public void configDefaultLoadFailedImage(int resId) {
        defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        defaultDisplayConfig.setBitmapConfig(config);
    }

    public void configDefaultBitmapMaxSize(BitmapSize maxSize) {
        defaultDisplayConfig.setBitmapMaxSize(maxSize);
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        final BitmapDisplayConfig config = defaultDisplayConfig;
        BitmapSize size = config.getBitmapMaxSize();
        final String key = size == null ? uri : uri + "#" + size.getWidth() + "x" + size.getHeight();
        PENDING.put(container, key);
        Bitmap cached = TextUtils.isEmpty(uri) ? null : MEMORY_CACHE.get(key);
        if (cached != null) {
            completed(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        setDrawable(container, config.getLoadingDrawable());
        if (TextUtils.isEmpty(uri)) {
            failed(container, uri, config, callBack);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BitmapLoadFrom from = BitmapLoadFrom.URI;
                Bitmap bitmap = null;
                try {
                    File file;
                    if (uri.startsWith("http://") || uri.startsWith("https://")) {
                        file = new File(diskCacheDir, Integer.toHexString(uri.hashCode()) + "_" + uri.length());
                        if (file.exists()) {
                            from = BitmapLoadFrom.DISK_CACHE;
                        } else {
                            download(uri, file);
                        }
                    } else {
                        // Any uri other than http(s) is read as a file path here, while the
                        // library's downloader also reads "assets/" uris from the app's assets;
                        // this stub looks for such a uri as a relative file and fails.
                        file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
                    }
                    bitmap = file.isFile() ? decode(file, config) : null;
                } catch (Exception e) {
                    bitmap = null; // shown as a failed load
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom loadFrom = from;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            MEMORY_CACHE.put(key, result);
                        }
                        if (!key.equals(PENDING.get(container))) {
                            return;
                        }
                        if (result != null) {
                            completed(container, uri, result, config, loadFrom, callBack);
                        } else {
                            failed(container, uri, config, callBack);
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears only the memory cache, unlike the library's clearCache, which empties the disk cache
     * as well; there the memory-only call is clearMemoryCache.
     */
    public void clearCache() {
        MEMORY_CACHE.evictAll();
    }

    public void clearDiskCache() {
        File[] files = diskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private <T extends View> void completed(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
        PENDING.remove(container);
        // Only onLoadCompleted and onLoadFailed are ever called here; the library also calls the
        // callback's onPreLoad, onLoadStarted and onLoading hooks.
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, config, from);
        } else {
            setDrawable(container, new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private <T extends View> void failed(T container, String uri, BitmapDisplayConfig config,
            BitmapLoadCallBack<T> callBack) {
        PENDING.remove(container);
        if (callBack != null) {
            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
        } else {
            setDrawable(container, config.getLoadFailedDrawable());
        }
    }

    private static void setDrawable(View container, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackgroundDrawable(drawable);
        }
    }

    private static void download(String uri, File file) throws Exception {
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(file)) {
            throw new Exception("cannot save " + file);
        }
    }

    /** Decodes the file, sampled down to the configured maximum size if one is set. */
    private static Bitmap decode(File file, BitmapDisplayConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapSize maxSize = config.getBitmapMaxSize();
        if (maxSize != null) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= Math.max(1, maxSize.getWidth())
                    && options.outHeight / (options.inSampleSize * 2) >= Math.max(1, maxSize.getHeight())) {
                options.inSampleSize *= 2;
            }
        }
        options.inPreferredConfig = config.getBitmapConfig();
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
