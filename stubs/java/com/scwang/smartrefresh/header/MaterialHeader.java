// Stand-in for SmartRefreshHeader 1.x (com.scwang.smartrefresh.header.MaterialHeader): the Material circle header; the
// circle follows the pull and its arc spins while refreshing.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.scwang.smartrefresh.header.material.CircleImageView;
import com.scwang.smartrefresh.header.material.MaterialProgressDrawable;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

/**
 * A fixed 40dp circle centred in the header whose arc follows the pull and spins while refreshing;
 * the bezier wave the library's MaterialHeader can draw behind the circle is never drawn here,
 * because setShowBezierWave only stores a flag that nothing reads.
 */
public class MaterialHeader extends InternalAbstract implements RefreshHeader {

    protected CircleImageView mCircleView;
    protected MaterialProgressDrawable mProgress;
    protected boolean mShowBezierWave = false;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgress = new MaterialProgressDrawable();
        mProgress.setBackgroundColor(0xfffafafa);
        mCircleView = new CircleImageView(context, 0xfffafafa);
        mCircleView.setImageDrawable(mProgress);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(CENTER_IN_PARENT);
        addView(mCircleView, lp);
    }

    @Override
    public void addView(android.view.View child) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(CENTER_IN_PARENT);
        super.addView(child, lp);
    }

    public MaterialHeader setColorSchemeResources(int... colorIds) {
        int[] colors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            colors[i] = getResources().getColor(colorIds[i]);
        }
        return setColorSchemeColors(colors);
    }

    public MaterialHeader setColorSchemeColors(int... colors) {
        mProgress.setColorSchemeColors(colors);
        return this;
    }

    public MaterialHeader setShowBezierWave(boolean show) {
        mShowBezierWave = show;
        return this;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (!mProgress.isRunning()) {
            mProgress.setProgress(percent);
            mCircleView.setRotation(percent * 180);
        }
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        mProgress.start();
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        mProgress.stop();
        return 0;
    }
}
