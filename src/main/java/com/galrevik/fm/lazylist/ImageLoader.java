/*
 * Shows remote images in image views without blocking the main thread. DisplayImage records which
 * URL each view wants and serves a memory-cache hit at once. Otherwise a worker fetches the file
 * into the disk cache, decodes it, stores the bitmap in memory and posts it to the main thread.
 * There, show sets the bitmap only if the view still wants that URL, and then tells the listener.
 */
package com.galrevik.fm.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into image views off the main thread, with a memory and a disk cache. A
 * view shows the last URL asked for it (none for a null URL); the listener hears of each image set.
 */
public class ImageLoader {

    public interface IOnImageLoad {
        void Finished(ImageView imageViewRef);
    }

    /**
     * Shared by every loader instance; with no sizeOf override it holds up to 32 bitmaps, whatever
     * their size.
     */
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<>(32);
    /**
     * Four worker threads shared by all instances, so at most four downloads or decodes run at
     * once.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    private final File cacheDir;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a discarded view drop out of the map.
     */
    private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private IOnImageLoad listener;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "lazylist");
        cacheDir.mkdirs();
    }

    public void setImageLoadInterface(IOnImageLoad listener) {
        this.listener = listener;
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // Recorded before the null check, so a null URL still replaces the view's earlier request,
        // and a late bitmap for that request is ignored.
        wanted.put(imageView, url);
        if (url == null) {
            return;
        }
        Bitmap cached = MEMORY.get(url);
        if (cached != null) {
            show(url, imageView, cached);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // After a failed download or decode nothing is posted, so the view keeps what it
                // showed.
                if (bitmap != null) {
                    MEMORY.put(url, bitmap);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            show(url, imageView, bitmap);
                        }
                    });
                }
            }
        });
    }

    private void show(String url, ImageView imageView, Bitmap bitmap) {
        // A view reused for another URL while this one loaded does not get the stale bitmap.
        if (url.equals(wanted.get(imageView))) {
            imageView.setImageBitmap(bitmap);
            if (listener != null) {
                listener.Finished(imageView);
            }
        }
    }

    private Bitmap load(String url) {
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        if (!file.exists()) {
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // Drops the partial file so the next request downloads again instead of decoding a
                // truncated copy.
                file.delete();
                return null;
            }
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
