/*
 * Copies text to the primary clip with the label "text", through the clipboard service of the
 * application context kept by BaseApplication.
 */
package cn.galbelor.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import cn.galbelor.base.BaseApplication;

/**
 * Puts text on the clipboard.
 */
public class ClipboardUtil {

    public static void copy(CharSequence text) {
        ClipboardManager cm = (ClipboardManager) BaseApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
