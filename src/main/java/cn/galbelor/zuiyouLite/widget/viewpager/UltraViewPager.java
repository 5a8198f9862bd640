/*
 * Extends ViewPager by handing the pager a LoopAdapter that wraps the caller's adapter. When
 * looping is on and there are at least two items, the wrapper reports LOOP_ROUNDS copies of the
 * items and maps each pager position back with a modulo. The pager is parked in the middle copy,
 * so the user can swipe far either way. The same wrapper reports multiScreen as every page's
 * width. Auto scroll is a self-rescheduling runnable that is posted only while the view is
 * attached and is held back while a finger is down; onMeasure can size the height from the tallest
 * page.
 */
package cn.galbelor.zuiyouLite.widget.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner pager: pages narrower than the view (multi screen), endless looping (positions run on
 * past the item count; take them modulo the count), auto scroll, and a height that follows the
 * tallest page up to a maximum.
 */
public class UltraViewPager extends ViewPager {

    public enum ScrollMode {
        HORIZONTAL, VERTICAL
    }

    /**
     * Number of copies of the item list used when looping; the pager starts in the middle copy, so
     * 5 items give 2000 positions and the pager opens on 1000.
     */
    private static final int LOOP_ROUNDS = 400;

    private final LoopAdapter loopAdapter = new LoopAdapter();
    private ScrollMode scrollMode = ScrollMode.HORIZONTAL;
    private boolean infiniteLoop;
    private float multiScreen = 1f;
    private int maxHeight;
    private boolean autoMeasureHeight;
    private int autoScrollInterval;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // getAdapter() is the LoopAdapter, so the count is the looped count; the modulo
                // wraps the last position back to 0. With 5 items and no looping, position 4 goes
                // to 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            // Posts itself again, so one call keeps the cycle going until scheduleAutoScroll finds
            // the interval is 0 or the view is detached.
            scheduleAutoScroll();
        }
    };

    public UltraViewPager(Context context) {
        super(context);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollMode(ScrollMode scrollMode) {
        this.scrollMode = scrollMode;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        loopAdapter.setAdapter(adapter);
        // The wrapper keeps the caller's adapter and listens for its changes; a null adapter
        // clears the pager instead of wrapping nothing.
        super.setAdapter(adapter == null ? null : loopAdapter);
        // Moves to the middle copy so the loop can run backwards as well as forwards; without
        // looping, or with fewer than 2 items, it does nothing.
        moveToLoopStart();
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        if (this.infiniteLoop == infiniteLoop) {
            return;
        }
        this.infiniteLoop = infiniteLoop;
        if (getAdapter() != null) {
            // Changing the loop setting changes the wrapper's count, so the pager must reread it
            // before the position is moved.
            loopAdapter.notifyDataSetChanged();
            moveToLoopStart();
        }
    }

    /**
     * Each page takes this share of the width, so the next page peeks in.
     */
    public void setMultiScreen(float ratio) {
        // Only a share in (0, 1] is accepted; any other value keeps the old ratio.
        if (ratio <= 0 || ratio > 1) {
            return;
        }
        this.multiScreen = ratio;
        if (getAdapter() != null) {
            // LoopAdapter.getPageWidth reads multiScreen, so the pager has to lay its pages out
            // again.
            loopAdapter.notifyDataSetChanged();
        }
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public void setAutoMeasureHeight(boolean autoMeasureHeight) {
        this.autoMeasureHeight = autoMeasureHeight;
        requestLayout();
    }

    /**
     * Moves to the next page every interval milliseconds; 0 stops.
     */
    public void setAutoScroll(int interval) {
        this.autoScrollInterval = interval;
        scheduleAutoScroll();
    }

    private void scheduleAutoScroll() {
        removeCallbacks(autoScroll);
        // Removing callbacks first keeps at most one run pending; posting only while attached
        // leaves nothing queued on a detached view, and onAttachedToWindow schedules again.
        if (autoScrollInterval > 0 && isAttachedToWindow()) {
            postDelayed(autoScroll, autoScrollInterval);
        }
    }

    private void moveToLoopStart() {
        int real = loopAdapter.getRealCount();
        if (infiniteLoop && real > 1) {
            // real * 200 is a multiple of the item count, so the pager lands on item 0: with 3
            // items, position 600.
            setCurrentItem(real * (LOOP_ROUNDS / 2), false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending run so nothing moves the pager after it leaves the window.
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No auto scroll while the finger is on the banner.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The finger takes over, and the pending step is dropped.
                removeCallbacks(autoScroll);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The full interval restarts from the release, not from the last step.
                scheduleAutoScroll();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (autoMeasureHeight) {
            int height = 0;
            // Pages are measured at the width each one gets: 1080 px with multiScreen 0.8 gives
            // 864 px pages.
            int pageWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * multiScreen);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            if (maxHeight > 0) {
                // A maxHeight of 0 or less means no cap.
                height = Math.min(height, maxHeight);
            }
            // With no children, or only zero-height ones, the caller's height spec is kept.
            if (height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stands between the pager and the caller's adapter: repeats the items when looping and
     * narrows the pages.
     */
    private class LoopAdapter extends PagerAdapter {

        private PagerAdapter adapter;
        /**
         * Passes the inner adapter's changes on to the pager, which then rereads the looped count.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        void setAdapter(PagerAdapter adapter) {
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(observer);
            }
            this.adapter = adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }

        int getRealCount() {
            return adapter == null ? 0 : adapter.getCount();
        }

        private int toReal(int position) {
            int real = getRealCount();
            // Maps a looped position back to an item: with 5 items, position 1003 is item 3. Zero
            // items map to 0.
            return real == 0 ? 0 : position % real;
        }

        @Override
        public int getCount() {
            int real = getRealCount();
            // Looping a single item would only repeat the same page, so that case keeps the plain
            // count.
            return infiniteLoop && real > 1 ? real * LOOP_ROUNDS : real;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, toReal(position), object);
        }

        @Override
        public int getItemPosition(Object object) {
            // On each notifyDataSetChanged, the pager destroys and instantiates all its pages
            // again, so new items and new widths take effect.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(toReal(position));
        }

        @Override
        public float getPageWidth(int position) {
            // Every page takes the same share of the width.
            return multiScreen;
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
