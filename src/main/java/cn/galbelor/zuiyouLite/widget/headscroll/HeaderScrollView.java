package cn.galbelor.zuiyouLite.widget.headscroll;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A header that scrolls away before the list under it. The one child is a vertical layout: the
 * header first, then the tab strip and the pager; the last view is sized to fill what the view
 * shows below the others, so once the header is gone the pager fills the view. Up drags of the
 * inner list first scroll the header away; down drags move the header back once the list is at
 * its top.
 */
public class HeaderScrollView extends NestedScrollView {

    public interface OnScrollListener {
        void onScroll(int x, int y);
    }

    private HeaderScrollHost.ScrollableContainer container;
    private OnScrollListener onScrollListener;

    public HeaderScrollView(Context context) {
        super(context);
    }

    public HeaderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCurrentScrollableContainer(HeaderScrollHost.ScrollableContainer container) {
        this.container = container;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * How far the header scrolls: its height.
     */
    public int getMaxY() {
        if (getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, getChildAt(0).getMeasuredHeight() - getHeight());
    }

    public boolean isHeaderCollapsed() {
        return getScrollY() >= getMaxY();
    }

    public boolean isHeaderVisible() {
        return getScrollY() < getMaxY();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = (ViewGroup) getChildAt(0);
        int count = content.getChildCount();
        if (count < 2) {
            return;
        }
        int others = 0;
        for (int i = 1; i < count - 1; i++) {
            View child = content.getChildAt(i);
            if (child.getVisibility() != GONE) {
                others += child.getMeasuredHeight();
            }
        }
        View last = content.getChildAt(count - 1);
        int target = Math.max(0, getMeasuredHeight() - others);
        ViewGroup.LayoutParams lp = last.getLayoutParams();
        if (lp != null && lp.height != target) {
            lp.height = target;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        if (dy > 0 && getScrollY() < getMaxY()) {
            // Up: the header goes first.
            int delta = Math.min(dy, getMaxY() - getScrollY());
            scrollBy(0, delta);
            consumed[1] = delta;
            return;
        }
        if (dy < 0 && getScrollY() > 0 && !innerCanScrollUp()) {
            // Down with the list at its top: the header comes back.
            int delta = Math.max(dy, -getScrollY());
            scrollBy(0, delta);
            consumed[1] = delta;
            return;
        }
        super.onNestedPreScroll(target, dx, dy, consumed, type);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (velocityY > 0 && getScrollY() < getMaxY()) {
            fling((int) velocityY);
            return true;
        }
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    private boolean innerCanScrollUp() {
        View view = container == null ? null : container.getScrollableView();
        return view != null && view.canScrollVertically(-1);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(l, t);
        }
    }
}
