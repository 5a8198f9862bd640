/*
 * Builds an intent for the system crop action that asks for a 1:1 crop of source written to
 * output. It launches the intent for a result only after checking that some activity can handle
 * it. startCrop adds a title and uses REQUEST_CROP, while startCropForResult takes the caller's
 * request code.
 */
package cn.melsania.image.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Square image cropping through the system crop activity; the result comes back to the
 * activity's onActivityResult with the request code (REQUEST_CROP for startCrop).
 */
public class CropHelper {
    public static final int REQUEST_CROP = 69;

    public static void startCrop(Activity activity, Uri source, Uri output, String title) {
        Intent intent = cropIntent(source, output);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        start(activity, intent, REQUEST_CROP);
    }

    public static void startCropForResult(Activity activity, Uri source, Uri output, int requestCode) {
        start(activity, cropIntent(source, output), requestCode);
    }

    private static Intent cropIntent(Uri source, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        // An aspectX and aspectY of 1 fix the crop frame to a square.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the cropped image is asked to be written to
        // output instead of coming back inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // These flags let the crop activity read the source uri and write the output uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Throws ActivityNotFoundException when no crop activity is installed.
     */
    private static void start(Activity activity, Intent intent, int requestCode) {
        // resolveActivity returns null when nothing installed handles the crop action, so the
        // failure shows up here before anything is launched.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            throw new ActivityNotFoundException("no crop activity");
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
