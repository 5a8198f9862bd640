/*
 * Static upload helpers: they work out a file extension for a LocalMedia and read an image's pixel
 * size without decoding its pixels.
 */
package cn.galbelor.zuiyouLite.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import cn.galbelor.base.util.FileUtils;
import cn.galbelor.zuiyouLite.data.LocalMedia;

import com.zhihu.matisse.MimeType;

import java.util.Iterator;

public class MediaUtils {

    /**
     * Prefers the extension taken from the path. When there is none, it looks up the mime type
     * among Matisse's MimeType values and returns the first extension the iterator yields for the
     * first match. It returns null when neither source gives one.
     */
    public static String getFileExtension(LocalMedia localMedia) {
        String ext = FileUtils.getExtension(localMedia.path);
        if (!TextUtils.isEmpty(ext)) {
            return ext;
        }
        if (TextUtils.isEmpty(localMedia.mimeType)) {
            return null;
        }
        for (MimeType type : MimeType.ofAll()) {
            if (localMedia.mimeType.equals(type.mMimeTypeName)) {
                if (type.mExtensions != null) {
                    Iterator<String> iterator = type.mExtensions.iterator();
                    if (iterator.hasNext()) {
                        return iterator.next();
                    }
                }
            }
        }
        return null;
    }

    static Pair<Integer, Integer> getImageSize(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Only the header is decoded, so no bitmap is allocated; the size comes from outWidth and
        // outHeight, which are -1 when the file cannot be decoded.
        bitmapOptions.inJustDecodeBounds = true;
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(filePath, bitmapOptions);
        return new Pair<>(bitmapOptions.outWidth, bitmapOptions.outHeight);
    }
}
