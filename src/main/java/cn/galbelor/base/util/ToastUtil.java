/*
 * Toasts are always built with the application context on the main thread. Calls from other
 * threads are posted through a handler bound to the main looper.
 */
package cn.galbelor.base.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.galbelor.base.BaseApplication;

/**
 * Shows short and long toasts from any thread; empty texts are not shown.
 */
public class ToastUtil {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread called
     * show.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        // Null or empty text, or an application context that is not yet set, is dropped silently.
        if (TextUtils.isEmpty(text) || BaseApplication.getAppContext() == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.getAppContext(), text, duration).show();
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.getAppContext(), text, duration).show();
                }
            });
        }
    }
}
