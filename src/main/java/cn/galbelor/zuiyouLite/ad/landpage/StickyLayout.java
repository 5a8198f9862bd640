/*
 * Scrolls its own content between 0 and maxScroll, which is the top view's height plus moveOffset.
 * The top view slides out while the content view, stretched to the layout height plus moveOffset,
 * takes its place. Touch interception decides when a vertical drag belongs to this layout rather
 * than the inner scrolling view. onTouchEvent then scrolls or flings, and the OverScroller drives
 * flings through computeScroll. Each scroll change is reported to the listener.
 */
package cn.galbelor.zuiyouLite.ad.landpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import cn.galbelor.zuiyouLite.R;

/**
 * Vertical layout of a top view and a content view holding a scrolling view
 * (id_stickynavlayout_innerscrollview). Dragging up first scrolls the top view away, then the
 * inner view scrolls; dragging down brings the top back once the inner view is at its top. The
 * move offset (negative: the height of a bar over the layout) is where the content stops.
 */
public class StickyLayout extends LinearLayout {

    public interface OnStickyScrollListener {
        /**
         * top: how far the top view is scrolled; about: whether it is scrolled away completely.
         */
        void onScroll(int top, boolean about);
    }

    private View topView;
    private View contentView;
    /**
     * Zero or negative, it shortens both the content height and the scroll range, e.g. -120 leaves
     * 120 px of the top view showing at full scroll.
     */
    private int moveOffset;
    private OnStickyScrollListener listener;

    private final OverScroller scroller;
    private final int touchSlop;
    private final int maxVelocity;
    private final int minVelocity;
    private VelocityTracker velocityTracker;
    private float lastY;
    private boolean dragging;

    public StickyLayout(Context context) {
        this(context, null);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
        minVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setOnStickyScrollListener(OnStickyScrollListener listener) {
        this.listener = listener;
    }

    public void setMoveOffset(int moveOffset) {
        this.moveOffset = moveOffset;
        // A relayout is needed because the content height depends on the offset.
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views are looked up by id after inflation. A missing content view disables the
        // stretching, and a missing top view makes the scroll range zero.
        topView = findViewById(R.id.id_stickynavlayout_topview);
        contentView = findViewById(R.id.id_stickynavlayout_contentview);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentView != null) {
            // the content fills the layout below the bar, so it shows whole once the top is away
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            int height = getMeasuredHeight() + moveOffset;
            // The second measure pass runs only when the height changed and is positive, so
            // repeated measures don't loop.
            if (params.height != height && height > 0) {
                params.height = height;
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    private int maxScroll() {
        // Clamped at zero, e.g. a 300 px top with offset -120 gives 180, while a top shorter than
        // the bar gives 0.
        return topView == null ? 0 : Math.max(0, topView.getMeasuredHeight() + moveOffset);
    }

    private boolean innerAtTop() {
        View inner = findViewById(R.id.id_stickynavlayout_innerscrollview);
        // With no inner scrolling view, the content counts as always at its top.
        return inner == null || !inner.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                if (Math.abs(dy) > touchSlop) {
                    boolean topShown = getScrollY() < maxScroll();
                    // up while the top shows, or down while the inner view is at its top
                    if ((dy < 0 && topShown) || (dy > 0 && getScrollY() > 0 && innerAtTop())) {
                        dragging = true;
                        lastY = y;
                        // Once intercepted, later moves come to onTouchEvent, which keeps
                        // scrolling because dragging is already true.
                        return true;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving up (negative dy) increases scrollY, and scrollBy goes
                    // through the clamping scrollTo.
                    scrollBy(0, (int) -dy);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Velocity is measured in pixels per second, capped at the system's maximum fling
                // velocity.
                velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minVelocity) {
                    // The fling velocity is negated to match the scroll direction and bounded
                    // vertically to 0..maxScroll.
                    scroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, maxScroll());
                    invalidate();
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleVelocityTracker();
                break;
        }
        return super.onTouchEvent(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // All scrolling, including scrollBy and flings, passes here and is clamped to
        // 0..maxScroll. An unchanged value skips the scroll and its listener call.
        y = Math.max(0, Math.min(y, maxScroll()));
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // about becomes true once scrollY reaches maxScroll, that is, the top is scrolled away
            // as far as allowed.
            listener.onScroll(t, t >= maxScroll());
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame moves to the scroller's position and invalidates until the fling
            // finishes.
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }
}
