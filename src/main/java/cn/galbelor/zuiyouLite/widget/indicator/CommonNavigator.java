/*
 * Builds a horizontal strip of titles and a mark from an IndicatorAdapter, and keeps both in step
 * with a pager whose callbacks arrive through a MagicIndicator. The strip is built in init, which
 * runs when the navigator is attached, when the adapter is replaced while attached, and when an
 * attached adapter reports a data change. setAdjustMode, setSpace and setIsNeedMargin are read
 * only in init, so they must be called before attaching or they wait for the next rebuild. The
 * tabs list is handed to the mark, which uses the title positions. Scrolling of the strip itself
 * is reported to an optional listener, and its end is found by waiting 100 ms after the last
 * scroll change.
 */
package cn.galbelor.zuiyouLite.widget.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of titles from an IndicatorAdapter with its mark drawn over them. In adjust mode the
 * titles share the width by weight; otherwise the row scrolls and keeps the selected title in view.
 */
public class CommonNavigator extends FrameLayout implements IndicatorNavigator {

    /**
     * onScrollEnd is called with false by the 100 ms quiet-period check, which is its only caller
     * here.
     */
    public interface NavigatorScrollListener {
        void onScrollStart();

        void onScrolling();

        void onScrollEnd(boolean isAnimating);
    }

    private IndicatorAdapter adapter;
    private boolean adjustMode;
    private int space;
    private boolean needMargin = true;
    private NavigatorScrollListener scrollListener;
    /**
     * True from the first scroll change until 100 ms pass with no further change; it keeps
     * onScrollStart to once per burst.
     */
    private boolean scrolling;
    /**
     * Set and cleared by the MagicIndicator callbacks; while false, adapter changes store nothing
     * and wait for the next attach, which calls init.
     */
    private boolean attached;

    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private FrameLayout indicatorContainer;
    private IndicatorBadge badge;
    /**
     * Holds only the titles that are Views, in adapter order. The same list object is passed to
     * the mark, so clearing it in init also empties what the mark holds until the next layout
     * sends it again.
     */
    private final List<View> tabs = new ArrayList<>();
    // -1 until the pager reports a page; till then each title keeps the state its adapter gave it.
    private int selected = -1;

    /**
     * A change reported while detached is not lost: attaching calls init, which reads the adapter
     * afresh.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (attached) {
                init();
            }
        }
    };

    /**
     * Posted again on every scroll change, so it runs only once the strip has been still for 100
     * ms.
     */
    private final Runnable scrollEndCheck = new Runnable() {
        @Override
        public void run() {
            scrolling = false;
            if (scrollListener != null) {
                scrollListener.onScrollEnd(false);
            }
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    /**
     * With needMargin, space pads both ends of the row, and it is also the gap before every title
     * after the first. For example, space 20 with three titles gives 20 px, title, 20, title, 20,
     * title, 20 px.
     */
    public void setSpace(int space) {
        this.space = space;
    }

    public void setIsNeedMargin(boolean needMargin) {
        this.needMargin = needMargin;
    }

    public void setScrollListener(NavigatorScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setAdapter(IndicatorAdapter adapter) {
        // Passing the current adapter again does nothing and does not rebuild; use
        // notifyDataSetChanged for that.
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Titles are built once per attach or data change, so adapters may count their calls.
        if (attached) {
            init();
        }
    }

    private void init() {
        // Tears down the previous strip and mark so a rebuild never doubles the titles. With a
        // null adapter the navigator is left empty.
        removeAllViews();
        tabs.clear();
        badge = null;
        if (adapter == null) {
            return;
        }
        // A subclass is used only to hear onScrollChanged, which drives the scroll start,
        // scrolling and end reports.
        scrollView = new HorizontalScrollView(getContext()) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                onStripScrolled();
            }
        };
        scrollView.setHorizontalScrollBarEnabled(false);
        // Stretches the row to at least the viewport width, so a short row in scrolling mode still
        // fills the strip.
        scrollView.setFillViewport(true);
        FrameLayout frame = new FrameLayout(getContext());
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setGravity(Gravity.CENTER_VERTICAL);
        if (needMargin) {
            titleContainer.setPadding(space, 0, space, 0);
        }
        indicatorContainer = new FrameLayout(getContext());
        // The titles and the mark fill the same frame, so a title's left and right in
        // titleContainer are also valid x positions in indicatorContainer, where the mark draws.
        frame.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(indicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // In adjust mode the frame is as wide as the viewport, so the weights split that width.
        // Otherwise it wraps the titles, so it can grow wider than the viewport and scroll.
        scrollView.addView(frame, new LayoutParams(adjustMode ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IndicatorTab tab = adapter.getTitleView(getContext(), i);
            // An adapter item that is not a View cannot be added, so it is skipped and gets no
            // slot in tabs.
            if (!(tab instanceof View)) {
                continue;
            }
            View view = (View) tab;
            LinearLayout.LayoutParams lp;
            if (adjustMode) {
                // A width of 0 makes the weight decide the width. For example, weights 1, 1 and 2
                // in 400 px with no space give 100, 100 and 200 px.
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, adapter.getTitleWeight(i));
            } else {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            if (i > 0) {
                lp.leftMargin = space;
            }
            titleContainer.addView(view, lp);
            tabs.add(view);
            // After a rebuild the page the pager last reported stays selected. Before any report,
            // each title keeps the state its adapter gave it.
            if (selected >= 0) {
                if (i == selected) {
                    tab.onSelected(i, count);
                } else {
                    tab.onDeselected(i, count);
                }
            }
        }
        badge = adapter.getIndicator(getContext());
        if (badge instanceof View) {
            indicatorContainer.addView((View) badge, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The mark needs the titles' positions, known once they are laid out.
        titleContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (badge != null) {
                    badge.onPositionDataProvide(tabs);
                    badge.onPageScrolled(Math.max(selected, 0), 0, 0);
                }
            }
        });
    }

    private void onStripScrolled() {
        // With no listener, the scrolling flag is never set and no end check is posted.
        if (scrollListener == null) {
            return;
        }
        if (!scrolling) {
            scrolling = true;
            scrollListener.onScrollStart();
        }
        scrollListener.onScrolling();
        removeCallbacks(scrollEndCheck);
        postDelayed(scrollEndCheck, 100);
    }

    @Override
    public void onAttachToMagicIndicator() {
        attached = true;
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
        // Only the flag changes: the views stay in place and the observer stays registered on the
        // adapter.
        attached = false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (badge != null) {
            badge.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        int count = tabs.size();
        for (int i = 0; i < count; i++) {
            // The cast holds because tabs only receives views that passed the IndicatorTab and
            // View checks in init.
            IndicatorTab tab = (IndicatorTab) tabs.get(i);
            if (i == position) {
                tab.onSelected(i, count);
            } else {
                tab.onDeselected(i, count);
            }
        }
        if (badge != null) {
            badge.onPageSelected(position);
        }
        // An out-of-range position, such as -1, skips the centring. In adjust mode every title
        // already fits, so there is nothing to scroll.
        if (!adjustMode && scrollView != null && position >= 0 && position < count) {
            View tab = tabs.get(position);
            // Puts the title's centre at the middle of the viewport. For example, left 500 and
            // width 100 in a 360 px viewport give 500 + 50 - 180 = 370. A target left of the start
            // is clamped to 0.
            int target = tab.getLeft() + tab.getWidth() / 2 - scrollView.getWidth() / 2;
            scrollView.smoothScrollTo(Math.max(0, target), 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (badge != null) {
            badge.onPageScrollStateChanged(state);
        }
    }
}
