/*
 * Measures the soft keyboard from the activity's visible window frame after every global layout,
 * and sizes the panel to match so that the panel and the keyboard fill the same space. attach
 * returns the listener it registers, and that same object must be passed to detach to remove it.
 */
package cn.galbelor.zuiyouLite.widget.kpswitch.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.galbelor.zuiyouLite.widget.kpswitch.widget.KPSwitchPanelFrameLayout;

/**
 * Watches the activity's layout for the keyboard and gives its height to the panel.
 */
public class KPSwitchListeners {

    private KPSwitchListeners() {
    }

    public static ViewTreeObserver.OnGlobalLayoutListener attach(Activity activity, final KPSwitchPanelFrameLayout panel) {
        final View content = activity.findViewById(android.R.id.content);
        // The threshold is 80 dp in pixels, for example 240 px at density 3.
        final float minHeight = 80 * activity.getResources().getDisplayMetrics().density;
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect frame = new Rect();

            @Override
            public void onGlobalLayout() {
                content.getWindowVisibleDisplayFrame(frame);
                // The height of the window covered at the bottom. For example, a root of 2000 px
                // and a visible bottom of 1200 give 800 px.
                int keyboardHeight = content.getRootView().getHeight() - frame.bottom;
                // Smaller gaps are the navigation bar, not a keyboard.
                if (keyboardHeight > minHeight) {
                    // Heights at or below the threshold are ignored, so the panel keeps the last
                    // keyboard height while the keyboard is hidden.
                    panel.refreshHeight(keyboardHeight);
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        return listener;
    }

    public static void detach(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
