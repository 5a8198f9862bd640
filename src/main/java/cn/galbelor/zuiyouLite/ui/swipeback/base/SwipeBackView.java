package cn.galbelor.zuiyouLite.ui.swipeback.base;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a screen's content and lets it be dragged away, to the right (orientation 0) or down
 * (orientation 1). The listener gets the offset as a fraction of the width and height; a
 * release past a third, or a fling, carries the content all the way out (1.0).
 */
public class SwipeBackView extends FrameLayout {

    public interface SwipeListener {
        void onSwipeProgress(float xOffset, float yOffset);
    }

    private static final float CLOSE_FRACTION = 0.3f;

    private ViewDragHelper dragHelper;
    private SwipeListener swipeListener;
    private boolean gestureEnable = true;
    private boolean dragEdgeOnly = true;
    private int orientation = 0;
    private float sensitivity = 1.0f;

    public SwipeBackView(Context context) {
        super(context);
        createDragHelper();
    }

    public void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setSwipeGestureEnable(boolean enable) {
        this.gestureEnable = enable;
    }

    public void setSwipeSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
        createDragHelper();
    }

    public void setDragEdgeOnly(boolean edgeOnly) {
        this.dragEdgeOnly = edgeOnly;
        createDragHelper();
    }

    public void setSwipeOrientation(int orientation) {
        this.orientation = orientation;
        createDragHelper();
    }

    private void createDragHelper() {
        dragHelper = ViewDragHelper.create(this, sensitivity, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(orientation == 1 ? ViewDragHelper.EDGE_TOP : ViewDragHelper.EDGE_LEFT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!gestureEnable) {
            return super.onInterceptTouchEvent(ev);
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gestureEnable) {
            return super.onTouchEvent(event);
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        private boolean edgeTouched;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !dragEdgeOnly || edgeTouched || dragHelper.isEdgeTouched(
                    orientation == 1 ? ViewDragHelper.EDGE_TOP : ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            edgeTouched = true;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return orientation == 0 ? getWidth() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return orientation == 1 ? getHeight() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return orientation == 0 ? Math.max(0, Math.min(left, getWidth())) : 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return orientation == 1 ? Math.max(0, Math.min(top, getHeight())) : 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (swipeListener != null) {
                float x = getWidth() == 0 ? 0 : (float) left / getWidth();
                float y = getHeight() == 0 ? 0 : (float) top / getHeight();
                swipeListener.onSwipeProgress(x, y);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            edgeTouched = false;
            int left = 0;
            int top = 0;
            if (orientation == 0) {
                boolean close = xvel > dragHelper.getMinVelocity() || releasedChild.getLeft() > getWidth() * CLOSE_FRACTION;
                left = close ? getWidth() : 0;
            } else {
                boolean close = yvel > dragHelper.getMinVelocity() || releasedChild.getTop() > getHeight() * CLOSE_FRACTION;
                top = close ? getHeight() : 0;
            }
            dragHelper.settleCapturedViewAt(left, top);
            invalidate();
        }
    }
}
