/*
 * When swiping is off, both touch handlers return false without calling the pager.
 */
package cn.galbelor.zuiyouLite.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; pages still change in code.
 */
public class TBViewPager extends ViewPager {

    private boolean slideEnabled = true;

    public TBViewPager(Context context) {
        super(context);
    }

    public TBViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableSlide() {
        slideEnabled = true;
    }

    public void disableSlide() {
        slideEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The pager then neither intercepts drags from its children nor moves with them, while
        // setCurrentItem still changes pages.
        return slideEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slideEnabled && super.onTouchEvent(ev);
    }
}
