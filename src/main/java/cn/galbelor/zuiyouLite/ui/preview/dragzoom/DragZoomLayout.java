/*
 * Intercepts a touch stream only once it turns into a downward drag, then moves and scales its
 * first child itself and reports progress to a DragListener. onInterceptTouchEvent records the
 * down point and decides whether a drag has begun. From then on onTouchEvent does the moving, and
 * on release it either calls onExit or animates the child back and calls onRestore. The thumbnail
 * rect and the width/height ratio are only stored here for callers to read back.
 */
package cn.galbelor.zuiyouLite.ui.preview.dragzoom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Lets a full-screen picture or video be dragged down to close: the content follows the finger
 * and shrinks, and a release past a quarter of the height closes the page; a shorter drag springs
 * back.
 */
public class DragZoomLayout extends FrameLayout {

    public interface DragListener {
        /** progress goes from 0 (at rest) to 1 (dragged a full height). */
        void onDrag(float progress);

        void onExit();

        void onRestore();
    }

    /**
     * Minimum move in pixels, scaled for the screen density, before a move counts as a drag.
     */
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;
    private boolean dragEnabled = true;
    private DragListener dragListener;
    private Rect thumbRect;
    private float widthAndHeightRatio;

    public DragZoomLayout(Context context) {
        this(context, null);
    }

    public DragZoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /** Where the thumbnail sat on screen; the content shrinks toward it while dragged. */
    public void setThumbRect(Rect thumbRect) {
        this.thumbRect = thumbRect;
    }

    public Rect getThumbRect() {
        return thumbRect;
    }

    public void setWidthAndHeightRatio(float widthAndHeightRatio) {
        this.widthAndHeightRatio = widthAndHeightRatio;
    }

    public float getWidthAndHeightRatio() {
        return widthAndHeightRatio;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With drag turned off or no child to move, touches pass straight to the children.
        if (!dragEnabled || getChildCount() == 0) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                // Each new gesture starts undecided, and a drag can only be recognised on a later
                // move.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // only a downward, mostly vertical move starts a drag
                if (dy > touchSlop && dy > Math.abs(dx)) {
                    dragging = true;
                    // Returning true takes the gesture away from the child, which receives a
                    // cancel, and sends the following events to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        View content = getChildAt(0);
        // Upward movement is clamped to 0, so the content never rises above its rest position,
        // while sideways movement follows the finger freely.
        float dy = Math.max(0, event.getRawY() - downY);
        float dx = event.getRawX() - downX;
        // A height of 0, before layout, is replaced by 1 so the division below never divides by
        // zero.
        int height = getHeight() > 0 ? getHeight() : 1;
        float progress = Math.min(1f, dy / height);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The content shrinks to half size at most. With a height of 2000 px and a 500 px
                // drag, progress is 0.25 and scale is 0.875.
                float scale = 1f - progress / 2f;
                content.setTranslationX(dx);
                content.setTranslationY(dy);
                content.setScaleX(scale);
                content.setScaleY(scale);
                if (dragListener != null) {
                    dragListener.onDrag(progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Closing needs more than a quarter of the height: with 2000 px, a 500 px drag
                // springs back and a 501 px drag exits. On exit the content is left where it is,
                // and the listener closes the page.
                if (dy > height / 4f) {
                    if (dragListener != null) {
                        dragListener.onExit();
                    }
                } else {
                    content.animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f).setDuration(200).start();
                    if (dragListener != null) {
                        dragListener.onRestore();
                    }
                }
                return true;
            default:
                // Other actions, such as extra pointers, are swallowed while a drag is in
                // progress.
                return true;
        }
    }
}
