// Stand-in for the swipe-back library SwipeBackPage (com.jude.swipbackhelper.SwipeBackPage; the code's obfuscated
// com.e.a.e): the settings of one activity's swipe-back and the layout that does it.
package com.jude.swipbackhelper;

import android.app.Activity;

public class SwipeBackPage {

    final Activity activity;
    SwipeBackLayout swipeBackLayout;
    boolean enable = true;
    boolean relateEnable = false;
    boolean disallowIntercept = false;
    float edgePercent = 0.2f;
    float sensitivity = 1f;
    float closePercent = 0.3f;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    void onCreate() {
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout(activity, this);
        }
    }

    void onPostCreate() {
        swipeBackLayout.attachToActivity(activity);
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        this.relateEnable = enable;
        return this;
    }

    public SwipeBackPage setDisallowInterceptTouchEvent(boolean disallow) {
        this.disallowIntercept = disallow;
        return this;
    }

    /** The part of the width, from the left edge, where a swipe may start (0..1). */
    public SwipeBackPage setSwipeEdgePercent(float percent) {
        this.edgePercent = percent;
        return this;
    }

    /** How easily a drag counts as a swipe (0..1, 1 = most easily). */
    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
        return this;
    }

    /** The part of the width past which a released swipe closes the page. */
    public SwipeBackPage setClosePercent(float percent) {
        this.closePercent = percent;
        return this;
    }

    public void scrollToFinishActivity() {
        if (swipeBackLayout != null) {
            swipeBackLayout.finishBySwipe();
        } else {
            activity.finish();
        }
    }
}
