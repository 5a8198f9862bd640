/*
 * Shows a brief overlay with a pending share count, then clears that count. The constructor
 * prepares the window parameters once. showSharePointGuide reads the counter from preferences,
 * adds a notify view through the window manager, removes it 3 seconds later on the main thread and
 * resets the counter to 0.
 */
package cn.galbelor.zuiyouLite.widget.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import cn.galbelor.zuiyouLite.account.MemberPoint;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.cache.ConfigManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class SharePointGuide {

    private WindowManager.LayoutParams layoutParams;

    public SharePointGuide() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        // The overlay passes touches through and never takes focus, so the screen underneath stays
        // usable.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // API levels 19 to 22 use a toast window type; all other levels use an application window.
        if (Build.VERSION.SDK_INT > 18 && Build.VERSION.SDK_INT < 23) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }
        layoutParams.format = PixelFormat.RGBA_8888;//支持透明
    }


    public void showSharePointGuide(Activity context) {
        // A config switch can turn off the overlay entirely, leaving the stored count untouched.
        if (ConfigManager.getInstance().shouldRemovePoint()) return;

        int shareSum = CacheConfig.getCommonPrefs().getInt("key_show_share_point", 0);

        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        MemberPoint memberPoint = CacheConfig.getAccountHelper().getMemberPoint();
        // When any of these are missing, the method returns before the reset, so the count
        // survives for a later call.
        if (wm == null || memberPoint == null || TextUtils.isEmpty(memberPoint.incUrl)) {
            return;
        }

        if (shareSum > 0) {
            final GuideLoginNotify notifyView = new GuideLoginNotify(context);

            notifyView.showShareNotify(shareSum, memberPoint.incUrl);
            // 显示提示框
            wm.addView(notifyView, layoutParams);
            // 3秒消失
            AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                @Override
                public void call() {
                    // removeView can throw if the window is already gone by the time the delay
                    // ends; the error is only logged.
                    try {
                        wm.removeView(notifyView);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }, 3000, TimeUnit.MILLISECONDS);
            // The reset runs right after scheduling the removal rather than after it, so each
            // count is shown at most once.
            CacheConfig.getCommonPrefs().edit().putInt("key_show_share_point", 0).apply();
        }
    }
}
