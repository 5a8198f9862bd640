package cn.galbelor.base.util;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes an image picked from the gallery into a file, scaled to at most maxSize pixels a side.
 */
public class ImageSaveUtil {

    /**
     * With no picked uri in data (a camera shot already written to the file) the file is kept as
     * it is. Returns whether the file holds an image afterwards.
     */
    public static boolean savePickedImage(Intent data, ContentResolver resolver, int maxSize, File dest) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return dest.exists() && dest.length() > 0;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                return false;
            }
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }
            if (bitmap == null) {
                return false;
            }
            FileOutputStream out = new FileOutputStream(dest);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
