// Stand-in for the Matisse picker library's default image engine (com.zhihu.matisse.engine): shows the placeholder,
// then the thumbnail ThumbnailManager makes for a local file (image or video frame).
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.zhihu.matisse.thumbnail.ThumbnailManager;

public class ThumbnailImageEngine implements ImageEngine {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void loadThumbnail(Context context, final int resize, Drawable placeholder, final ImageView imageView, Uri uri) {
        imageView.setImageDrawable(placeholder);
        final String path = uri == null ? null : uri.getPath();
        if (path == null) {
            return;
        }
        imageView.setTag(path);
        final ThumbnailManager manager = ThumbnailManager.getInstance(context);
        manager.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = manager.getThumbnail(path, resize);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
