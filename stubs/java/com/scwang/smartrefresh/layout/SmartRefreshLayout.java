// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a layout around one content
// view with an optional header and footer; pulling down past the header refreshes, pulling up past the footer (or
// scrolling a RecyclerView to its end) loads more; the finish calls move the states back and tell the header/footer.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library, this layout does not take part in nested scrolling and finds pulls only in
 * onInterceptTouchEvent and onTouchEvent. The pull distance is linear here: the drag times
 * mDragRate times two, cut off at height times max drag rate, so 80px of finger travel at the
 * default rate of 0.5 gives a spinner of 80. The library instead damps the pull more and more as
 * it nears that limit.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int ANIMATION_DURATION = 300;

    private View mContent;
    private View mScrollableView;
    private RefreshInternal mHeader;
    private RefreshInternal mFooter;
    private int mHeaderHeight;
    private int mFooterHeight;
    private float mHeaderMaxDragRate = 2.5f;
    private float mFooterMaxDragRate = 2.5f;
    private float mDragRate = 0.5f;
    private int mHeaderBackgroundColor;
    private int mFooterBackgroundColor;
    private boolean mInitialized;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mManualLoadMore = false;
    private boolean mEnableAutoLoadMore = true;
    private boolean mEnableOverScrollDrag = false;
    private boolean mEnableOverScrollBounce = true;
    private boolean mEnableFooterFollowWhenLoadFinished = false;
    private boolean mEnableScrollContentWhenLoaded = true;
    private boolean mEnableNestedScroll = true;
    private boolean mFooterNoMoreData = false;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private RefreshState mState = RefreshState.None;

    private int mSpinner;
    private ValueAnimator mAnimator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint();
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDragStartSpinner;
    private boolean mDragging;

    private final RefreshKernel mKernel = new RefreshKernel() {
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }

        @Override
        public RefreshKernel requestDrawBackgroundFor(RefreshInternal internal, int backgroundColor) {
            if (internal == mHeader) {
                mHeaderBackgroundColor = backgroundColor;
            } else if (internal == mFooter) {
                mFooterBackgroundColor = backgroundColor;
            }
            invalidate();
            return this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipToPadding(false);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = dp(100);
        mFooterHeight = dp(60);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---------------------------------------------------------------- children

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && mHeader == null) {
                mHeader = (RefreshInternal) child;
            } else if (child instanceof RefreshFooter && mFooter == null) {
                mFooter = (RefreshInternal) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
        mScrollableView = findScrollableView(mContent);
        if (mScrollableView instanceof RecyclerView) {
            ((RecyclerView) mScrollableView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        checkAutoLoadMore();
                    }
                }
            });
        }
    }

    /** The view whose scrolling decides when a pull may start: the content or the first list/scroller inside it. */
    private static View findScrollableView(View view) {
        if (view == null || isScrollable(view) || !(view instanceof ViewGroup)) {
            return view;
        }
        java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>();
        queue.add(view);
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (isScrollable(v)) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                for (int i = 0; i < group.getChildCount(); i++) {
                    queue.add(group.getChildAt(i));
                }
            }
        }
        return view;
    }

    private static boolean isScrollable(View view) {
        return view instanceof RecyclerView || view instanceof android.widget.AbsListView
                || view instanceof android.widget.ScrollView || view instanceof android.webkit.WebView
                || view instanceof android.support.v4.widget.NestedScrollView;
    }

    private RefreshInternal ensureFooter() {
        if (mFooter == null) {
            ClassicsFooter footer = new ClassicsFooter(getContext());
            setRefreshFooter(footer);
        }
        return mFooter;
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        mInitialized = false;
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mFooter != null) {
            removeView(mFooter.getView());
        }
        mFooter = footer;
        mInitialized = false;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (mFooterNoMoreData && footer != null) {
            footer.setNoMoreData(true);
        }
        return this;
    }

    public RefreshHeader getRefreshHeader() {
        return mHeader instanceof RefreshHeader ? (RefreshHeader) mHeader : null;
    }

    public RefreshFooter getRefreshFooter() {
        return mFooter instanceof RefreshFooter ? (RefreshFooter) mFooter : null;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    // ---------------------------------------------------------------- measure and layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        if (mHeader != null) {
            View header = mHeader.getView();
            LayoutParams lp = header.getLayoutParams();
            if (lp != null && lp.height > 0) {
                mHeaderHeight = lp.height;
            }
            header.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        }
        if (mFooter != null) {
            View footer = mFooter.getView();
            LayoutParams lp = footer.getLayoutParams();
            if (lp != null && lp.height > 0) {
                mFooterHeight = lp.height;
            }
            footer.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mFooterHeight, MeasureSpec.EXACTLY));
        }
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        if (!mInitialized) {
            mInitialized = true;
            if (mHeader != null) {
                mHeader.onInitialized(mKernel, mHeaderHeight, (int) (mHeaderHeight * mHeaderMaxDragRate));
            }
            if (mFooter != null) {
                mFooter.onInitialized(mKernel, mFooterHeight, (int) (mFooterHeight * mFooterMaxDragRate));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        if (mContent != null) {
            int contentOffset = mEnableScrollContentWhenLoaded || mSpinner > 0 ? mSpinner : 0;
            mContent.layout(left, top + contentOffset, left + mContent.getMeasuredWidth(),
                    top + contentOffset + mContent.getMeasuredHeight());
        }
        if (mHeader != null) {
            View header = mHeader.getView();
            int headerTop = top + mSpinner - mHeaderHeight;
            header.layout(left, headerTop, left + header.getMeasuredWidth(), headerTop + header.getMeasuredHeight());
        }
        if (mFooter != null) {
            View footer = mFooter.getView();
            int footerTop = bottom + mSpinner;
            footer.layout(left, footerTop, left + footer.getMeasuredWidth(), footerTop + footer.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mSpinner > 0 && mHeaderBackgroundColor != 0) {
            mPaint.setColor(mHeaderBackgroundColor);
            canvas.drawRect(0, getPaddingTop(), getWidth(), getPaddingTop() + mSpinner, mPaint);
        } else if (mSpinner < 0 && mFooterBackgroundColor != 0) {
            int bottom = getHeight() - getPaddingBottom();
            mPaint.setColor(mFooterBackgroundColor);
            canvas.drawRect(0, bottom + mSpinner, getWidth(), bottom, mPaint);
        }
        super.dispatchDraw(canvas);
    }

    // ---------------------------------------------------------------- touch

    private boolean canContentScrollUp() {
        return mScrollableView != null && mScrollableView.canScrollVertically(-1);
    }

    private boolean canContentScrollDown() {
        return mScrollableView != null && mScrollableView.canScrollVertically(1);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Vertical pulls at the content's ends stay with this layout (see onInterceptTouchEvent); the request still
        // goes to the parents.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackStart(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            // Also reached when no child takes the touch: the pull is detected here then.
            trackStart(ev);
            if (!mDragging) {
                return ev.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(ev);
            }
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveSpinner(mDragStartSpinner + (int) ((ev.getY() - mDownY) * mDragRate * 2), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                releaseSpinner();
                return true;
            default:
                return true;
        }
    }

    /** Records the touch start and decides whether a vertical move at the content's end begins a pull. */
    private void trackStart(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mDragStartSpinner = mSpinner;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mDragging && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (mState == RefreshState.None || mState == RefreshState.LoadFinish
                            || mState == RefreshState.RefreshFinish) {
                        if (dy > 0 && mEnableRefresh && !canContentScrollUp()) {
                            mDragging = true;
                        } else if (dy < 0 && (mEnableLoadMore || mEnableOverScrollDrag) && !canContentScrollDown()) {
                            mDragging = true;
                        }
                    }
                    if (mDragging) {
                        mDownY = ev.getY();
                        mDragStartSpinner = mSpinner;
                        cancelAnimator();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void moveSpinner(int spinner, boolean isDragging) {
        if (spinner > 0) {
            if (!mEnableRefresh) {
                spinner = 0;
            }
            spinner = Math.min(spinner, (int) (mHeaderHeight * mHeaderMaxDragRate));
        } else if (spinner < 0) {
            boolean canLoad = mEnableLoadMore || mEnableOverScrollDrag;
            if (!canLoad) {
                spinner = 0;
            }
            spinner = Math.max(spinner, -(int) (mFooterHeight * mFooterMaxDragRate));
        }
        mSpinner = spinner;
        if (isDragging) {
            if (spinner > 0) {
                setState(spinner >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            } else if (spinner < 0 && mEnableLoadMore && !mFooterNoMoreData) {
                setState(-spinner >= mFooterHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
            }
        }
        if (spinner >= 0 && mHeader != null) {
            mHeader.onMoving(isDragging, mHeaderHeight == 0 ? 0 : spinner * 1f / mHeaderHeight, spinner,
                    mHeaderHeight, (int) (mHeaderHeight * mHeaderMaxDragRate));
        }
        if (spinner <= 0 && mFooter != null) {
            mFooter.onMoving(isDragging, mFooterHeight == 0 ? 0 : -spinner * 1f / mFooterHeight, -spinner,
                    mFooterHeight, (int) (mFooterHeight * mFooterMaxDragRate));
        }
        requestLayout();
        invalidate();
    }

    private void releaseSpinner() {
        if (mState == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (mState == RefreshState.ReleaseToLoad) {
            startLoadMore();
        } else {
            if (mState == RefreshState.PullDownToRefresh || mState == RefreshState.PullUpToLoad) {
                setState(RefreshState.None);
            }
            animSpinner(0, null);
        }
    }

    // ---------------------------------------------------------------- animation

    private void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void animSpinner(int target, final Runnable end) {
        cancelAnimator();
        if (mSpinner == target) {
            if (end != null) {
                end.run();
            }
            return;
        }
        mAnimator = ValueAnimator.ofInt(mSpinner, target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && end != null) {
                    end.run();
                }
            }
        });
        mAnimator.start();
    }

    // ---------------------------------------------------------------- states

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mHeader != null) {
            mHeader.onStateChanged(this, old, state);
        }
        if (mFooter != null) {
            mFooter.onStateChanged(this, old, state);
        }
    }

    @Override
    public RefreshState getState() {
        return mState;
    }

    private void startRefresh() {
        setState(RefreshState.RefreshReleased);
        if (mHeader != null) {
            mHeader.onReleased(this, mHeaderHeight, (int) (mHeaderHeight * mHeaderMaxDragRate));
        }
        animSpinner(mHeaderHeight, null);
        setState(RefreshState.Refreshing);
        if (mHeader != null) {
            mHeader.onStartAnimator(this, mHeaderHeight, (int) (mHeaderHeight * mHeaderMaxDragRate));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.Refreshing && mRefreshListener != null) {
                    mRefreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
    }

    private void startLoadMore() {
        ensureFooter();
        setState(RefreshState.LoadReleased);
        mFooter.onReleased(this, mFooterHeight, (int) (mFooterHeight * mFooterMaxDragRate));
        animSpinner(-mFooterHeight, null);
        setState(RefreshState.Loading);
        mFooter.onStartAnimator(this, mFooterHeight, (int) (mFooterHeight * mFooterMaxDragRate));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.Loading && mLoadMoreListener != null) {
                    mLoadMoreListener.onLoadMore(SmartRefreshLayout.this);
                }
            }
        });
    }

    private void checkAutoLoadMore() {
        if (mEnableAutoLoadMore && mEnableLoadMore && !mFooterNoMoreData && mState == RefreshState.None
                && !canContentScrollDown()) {
            startLoadMore();
        }
    }

    @Override
    public boolean autoRefresh() {
        if (mState != RefreshState.None || !mEnableRefresh) {
            return false;
        }
        cancelAnimator();
        setState(RefreshState.PullDownToRefresh);
        startRefresh();
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (mState != RefreshState.None || !mEnableLoadMore || mFooterNoMoreData) {
            return false;
        }
        cancelAnimator();
        setState(RefreshState.PullUpToLoad);
        startLoadMore();
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    public SmartRefreshLayout finishRefresh(int delayed, final boolean success) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshState.Refreshing && mState != RefreshState.RefreshReleased) {
                    return;
                }
                int finishDelay = 0;
                if (mHeader != null) {
                    finishDelay = mHeader.onFinish(SmartRefreshLayout.this, success);
                }
                setState(RefreshState.RefreshFinish);
                setNoMoreData(false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animSpinner(0, new Runnable() {
                            @Override
                            public void run() {
                                if (mState == RefreshState.RefreshFinish) {
                                    setState(RefreshState.None);
                                }
                            }
                        });
                    }
                }, Math.max(0, finishDelay));
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(0, true, false);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed) {
        return finishLoadMore(delayed, true, false);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0, success, false);
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        return finishLoadMore(0, true, true);
    }

    public SmartRefreshLayout finishLoadMore(int delayed, final boolean success, final boolean noMoreData) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.Loading || mState == RefreshState.LoadReleased) {
                    int finishDelay = 0;
                    if (mFooter != null) {
                        finishDelay = mFooter.onFinish(SmartRefreshLayout.this, success);
                    }
                    setState(RefreshState.LoadFinish);
                    if (noMoreData) {
                        setNoMoreData(true);
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animSpinner(0, new Runnable() {
                                @Override
                                public void run() {
                                    if (mState == RefreshState.LoadFinish) {
                                        setState(RefreshState.None);
                                    }
                                }
                            });
                        }
                    }, Math.max(0, finishDelay));
                } else if (noMoreData) {
                    setNoMoreData(true);
                }
            }
        }, Math.max(0, delayed));
        return this;
    }

    /** Ends a refresh or a load-more that is under way, without success. */
    public SmartRefreshLayout closeHeaderOrFooter() {
        if (mState == RefreshState.Refreshing || mState == RefreshState.RefreshReleased) {
            finishRefresh(false);
        } else if (mState == RefreshState.Loading || mState == RefreshState.LoadReleased) {
            finishLoadMore(false);
        } else if (mSpinner != 0) {
            animSpinner(0, null);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        mFooterNoMoreData = noMoreData;
        if (mFooter instanceof RefreshFooter) {
            ((RefreshFooter) mFooter).setNoMoreData(noMoreData);
        }
        return this;
    }

    public SmartRefreshLayout resetNoMoreData() {
        return setNoMoreData(false);
    }

    // ---------------------------------------------------------------- settings

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        if (mEnableLoadMore) {
            ensureFooter();
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        if (enabled) {
            ensureFooter();
        }
        return this;
    }

    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableOverScrollDrag(boolean enabled) {
        mEnableOverScrollDrag = enabled;
        return this;
    }

    /**
     * Only stored: nothing here reads this flag, so a fling never bounces past the ends, as the
     * library's bounce option lets it do.
     */
    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        mEnableOverScrollBounce = enabled;
        return this;
    }

    /**
     * Only stored: nothing here reads this flag, so the library's behaviour of keeping the footer
     * attached to the content once there is no more data does not happen.
     */
    public SmartRefreshLayout setEnableFooterFollowWhenLoadFinished(boolean enabled) {
        mEnableFooterFollowWhenLoadFinished = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableScrollContentWhenLoaded(boolean enabled) {
        mEnableScrollContentWhenLoaded = enabled;
        return this;
    }

    /**
     * Only stored: this layout has no nested scrolling for the flag to switch, unlike the
     * library's layout.
     */
    public SmartRefreshLayout setEnableNestedScroll(boolean enabled) {
        mEnableNestedScroll = enabled;
        return this;
    }

    /** Header height in dp. */
    public SmartRefreshLayout setHeaderHeight(float heightDp) {
        mHeaderHeight = dp(heightDp);
        mInitialized = false;
        requestLayout();
        return this;
    }

    /** Footer height in dp. */
    public SmartRefreshLayout setFooterHeight(float heightDp) {
        mFooterHeight = dp(heightDp);
        mInitialized = false;
        requestLayout();
        return this;
    }

    public SmartRefreshLayout setHeaderMaxDragRate(float rate) {
        mHeaderMaxDragRate = rate;
        return this;
    }

    public SmartRefreshLayout setFooterMaxDragRate(float rate) {
        mFooterMaxDragRate = rate;
        return this;
    }

    public SmartRefreshLayout setDragRate(float rate) {
        mDragRate = rate;
        return this;
    }

    public boolean isRefreshing() {
        return mState == RefreshState.Refreshing;
    }

    public boolean isLoading() {
        return mState == RefreshState.Loading;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimator();
    }
}
