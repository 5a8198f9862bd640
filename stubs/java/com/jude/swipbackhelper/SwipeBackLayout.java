// Stand-in for the swipe-back library's layout (com.jude.swipbackhelper.SwipeBackLayout): wraps the activity's content;
// a drag to the right that starts near the left edge moves the content, and releasing it past the close part of the
// width finishes the activity.
package com.jude.swipbackhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Only slides the content: it draws no shadow or scrim and never reads the relate setting, whereas
 * the library's layout, built on ViewDragHelper, draws both and can move the previous page along
 * with the swipe.
 */
public class SwipeBackLayout extends FrameLayout {

    private final SwipeBackPage page;
    private final int touchSlop;
    private View content;
    private float downX;
    private float downY;
    private boolean dragging;

    SwipeBackLayout(Context context, SwipeBackPage page) {
        super(context);
        this.page = page;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void attachToActivity(Activity activity) {
        if (getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (decorChild == null) {
            return;
        }
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    private boolean canStart() {
        return page.enable && !page.disallowIntercept && content != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canStart()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                float slop = touchSlop / Math.max(0.1f, page.sensitivity);
                if (downX <= getWidth() * page.edgePercent && dx > slop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(Math.max(0, ev.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (content.getTranslationX() > getWidth() * page.closePercent) {
                    finishBySwipe();
                } else {
                    content.animate().translationX(0).setListener(null).start();
                }
                return true;
            default:
                return true;
        }
    }

    void finishBySwipe() {
        if (content == null) {
            page.activity.finish();
            return;
        }
        content.animate().translationX(getWidth()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                page.activity.finish();
                page.activity.overridePendingTransition(0, 0);
            }
        }).start();
    }
}
