/*
 * Shows the like hint as a floating, untouchable window at the top centre of an activity and
 * removes it 1200 ms later. A static flag allows at most one hint at a time across all instances.
 * The flag is set before the checks, cleared on every early exit and cleared again in dismiss, so
 * a failed show does not block later ones. LikeHintManager decides whether a hint is due at all.
 */
package cn.galbelor.zuiyouLite.widget.like;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import cn.galbelor.zuiyouLite.common.cache.LikeHintManager;

import com.solvevio.components.log.Logger;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * 点赞提醒窗口
 */

public class LikeHintWindow {

    /**
     * Static, so a hint showing from one instance makes show return early on every other instance
     * until dismiss runs.
     */
    private static boolean showing;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private LikeHintView hintView;

    public LikeHintWindow() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (Build.VERSION.SDK_INT > 18 && Build.VERSION.SDK_INT < 23) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing() || showing) {
            return;
        }
        showing = true;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            showing = false;
            return;
        }
        if (!LikeHintManager.getInstance().shouldShowLikeHint()) {
            showing = false;
            return;
        }
        hintView = new LikeHintView(activity);
        try {
            windowManager.addView(hintView, layoutParams);
            hintView.animateIn();
            // 1200 ms equals the view's slide-in, hold and fade-out (300 + 700 + 200), so the
            // window is removed just as the fade ends.
            AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                @Override
                public void call() {
                    dismiss();
                }
            }, 1200, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // If addView throws, dismiss still clears the state; a removeView error for a view
            // that was never added is caught inside dismiss.
            dismiss();
            Logger.e(e);
        }
    }

    private void dismiss() {
        try {
            if (windowManager != null && hintView != null) {
                windowManager.removeView(hintView);
            }
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            // Cleared in finally so that the flag is reset even when removeView throws.
            windowManager = null;
            hintView = null;
            showing = false;
        }
    }

}
