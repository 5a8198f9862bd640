/*
 * Shows download progress in a small floating window added through the activity's WindowManager.
 * The view exists only after attach, so setProgress does nothing before that and after removal.
 * handleAction either removes the window at once or first shows a final state and removes it after
 * a delay.
 */
package cn.galbelor.zuiyouLite.widget.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;

import cn.galbelor.base.util.DimenUtil;

/**
 * progress window
 */

public class WindowProgressView implements ProgressWindow {

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private DownloadProgressView progressView;

    WindowProgressView() {
        // The window is a 140 by 98 dp panel at bottom centre that takes no focus or touches, so
        // the activity underneath keeps receiving input.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.height = DimenUtil.dpToPx(98);
        layoutParams.width = DimenUtil.dpToPx(140);
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // API 19 to 22 use a toast-type window; all other levels use an ordinary application
        // window.
        if (Build.VERSION.SDK_INT > 18 && Build.VERSION.SDK_INT < 23) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
    }

    @Override
    public void setProgress(float progress) {
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }

    @Override
    public void attach(Activity activity) {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        progressView = new DownloadProgressView(activity);
        windowManager.addView(progressView, layoutParams);
    }

    /**
     * 1002 removes the window at once; 1001 (completed) and 1003 (failed)
     * show the result and remove the window after two seconds.
     */
    @Override
    public void handleAction(int action) {
        // Returns only when both fields are null, which is the state before attach and after
        // removeWindow.
        if ((progressView == null) && (windowManager == null)) {
            return;
        }

        if (action == 1002) {
            removeWindow();
            return;
        }

        if (action == 1001) {
            progressView.showCompleted();
        } else if (action == 1003) {
            progressView.showFailed();
        }

        // Any code other than 1002, including unknown codes, schedules removal after 2000 ms. The
        // Handler binds to the calling thread's Looper, so the caller's thread needs one.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                removeWindow();
            }
        }.sendEmptyMessageDelayed(0, 2000);
    }

    private void removeWindow() {
        // A repeated call finds both fields null and only clears them again.
        if (windowManager != null && progressView != null) {
            windowManager.removeView(progressView);
        }
        windowManager = null;
        progressView = null;
    }
}
