// Stand-in for this Matisse fork's thumbnail cache (com.zhihu.matisse.thumbnail.ThumbnailManager): makes and keeps
// small bitmaps of local images and video frames, off the main thread.
package com.zhihu.matisse.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThumbnailManager {

    private static ThumbnailManager instance;

    private final Context context;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ThumbnailManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ThumbnailManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailManager(context);
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /** A bitmap no larger than about size x size for the file, or null when it cannot be decoded. */
    public Bitmap getThumbnail(String path, int size) {
        String key = path + "@" + size;
        Bitmap cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        Bitmap bitmap = decodeImage(path, size);
        if (bitmap == null) {
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (frame != null) {
                bitmap = ThumbnailUtils.extractThumbnail(frame, size, size);
            }
        }
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
        return bitmap;
    }

    private static Bitmap decodeImage(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (size > 0 && options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
