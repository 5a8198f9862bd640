/*
 * A pager whose height matches its current page and which ignores swipe gestures, so pages change
 * only through setCurrentItem. When built from XML it also applies skin attributes through a
 * helper and reapplies them when the skin changes.
 */
package cn.galbelor.zuiyouLite.widget.report;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import skin.core.view.SkinAware;
import theme.core.widget.helper.SkinViewHelper;

/**
 * 自适应高度的WrapViewPager
 */
public class WrapViewPager extends ViewPager implements SkinAware {

    private SkinViewHelper autoHeightHelper;

    public WrapViewPager(Context context) {
        // This constructor creates no skin helper, so onSkinChanged does nothing for such an
        // instance.
        super(context);
    }

    public WrapViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        autoHeightHelper = new SkinViewHelper(this);
        autoHeightHelper.loadFromAttributes(attrs,0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(getCurrentItem());
        if (child != null) {
            // The child is measured with an unspecified height to get its natural height, which
            // then becomes an exact height for the pager; with no child the incoming spec is kept.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 禁用左右滑动
        return false;
    }

    @Override
    public void onSkinChanged() {
        if (autoHeightHelper != null)
            autoHeightHelper.applySkin();

    }
}
