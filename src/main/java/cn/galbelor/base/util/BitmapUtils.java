/*
 * Stateless bitmap helpers: captureView renders a laid-out view onto a white canvas, and
 * decodeThumbnail picks a power-of-two sample size from the image bounds before decoding.
 * getRotation maps the EXIF orientation tag to degrees, and saveBitmap writes a bitmap to a file,
 * creating missing parent folders.
 */
package cn.galbelor.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshots of views, thumbnails, EXIF rotation and saving bitmaps.
 */
public class BitmapUtils {

    /**
     * Draws the whole view (a scroll view's full content height) into a bitmap; null when empty.
     */
    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        int height = view.getHeight();
        // A ScrollView's own height covers only its visible part, so the children's heights are
        // added up to draw the whole content.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0 && view instanceof android.widget.ScrollView) {
            height = 0;
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                height += group.getChildAt(i).getHeight();
            }
        }
        if (view.getWidth() <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled first, so transparent parts of the view come out white in the bitmap.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes the image file scaled down to about width x height.
     */
    public static Bitmap decodeThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles while halving once more still meets both targets. For a 4000x3000 image and
        // 500x500, sample goes 1, 2, 4 and stops, since 4000/8 = 500 but 3000/8 = 375; the decode
        // is then 1000x750. A target width or height of zero or less leaves sample at 1.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The rotation in degrees the image's EXIF orientation asks for.
     */
    public static int getRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations, and a missing tag, all give 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that can't be read counts as unrotated.
            return 0;
        }
    }

    /**
     * Saves as JPEG (PNG for a .png path); false on any failure.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the folder is still missing, opening the
            // stream throws and false is returned.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // Quality 90 applies to JPEG; PNG is lossless and ignores it.
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
