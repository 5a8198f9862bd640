// Stand-in for the Baidu ad SDK (com.baidu.mobads.image.ImageLoader): shows a local image by path/URI; network images are not fetched here.
package com.baidu.mobads.image;

import android.net.Uri;
import android.widget.ImageView;

public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(ImageView imageView, String url) {
        if (imageView == null || url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme) || "content".equals(scheme)) {
            imageView.setImageURI(uri);
        }
    }
}
