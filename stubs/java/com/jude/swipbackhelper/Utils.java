// Stand-in for the swipe-back library's Utils (com.jude.swipbackhelper.Utils; the code's obfuscated com.e.a.g).
package com.jude.swipbackhelper;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class Utils {

    public interface PageTranslucentListener {
        void onPageTranslucent();
    }

    private Utils() {
    }

    /** An activity can be swiped back to what lies under it only when it is not the root of its task. */
    public static boolean canSwipeBack(Activity activity) {
        return !activity.isTaskRoot();
    }

    /** Makes the window translucent so the activity below shows while swiping, then tells the listener. */
    public static void convertActivityToTranslucent(Activity activity, final PageTranslucentListener listener) {
        if (Build.VERSION.SDK_INT >= 30) {
            activity.setTranslucent(true);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPageTranslucent();
                }
            }
        });
    }
}
