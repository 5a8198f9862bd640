/*
 * Builds the loader for app packages on external storage. It queries MediaStore's external files
 * for rows whose path ends in ".apk", returns each row's id and path, and sorts them
 * newest-modified first.
 */
package cn.galbelor.zuiyouLite.ui.me;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * The query CursorLoaderCallbacks loads: the app packages (.apk) on the external storage.
 */
public class CursorLoaderFactory {

    /**
     * "%.apk" in a LIKE clause matches any path ending in .apk.
     */
    public static CursorLoader createLoader(Context context) {
        return new CursorLoader(context, MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA},
                MediaStore.Files.FileColumns.DATA + " LIKE ?", new String[]{"%.apk"},
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
    }
}
