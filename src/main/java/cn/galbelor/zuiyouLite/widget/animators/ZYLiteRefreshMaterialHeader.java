package cn.galbelor.zuiyouLite.widget.animators;

import android.content.Context;
import android.util.AttributeSet;

import skin.core.ThemeManager;

import cn.galbelor.zuiyouLite.R;

import com.scwang.smartrefresh.header.MaterialHeader;

public class ZYLiteRefreshMaterialHeader extends MaterialHeader {

    public ZYLiteRefreshMaterialHeader(Context context) {
        this(context, null, 0);
    }

    public ZYLiteRefreshMaterialHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZYLiteRefreshMaterialHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme(context);
    }

    /**
     * If mProgress is present, its background is first cleared. When ThemeManager.getInstance().isNightMode() also holds, a new view built
     * with black_70 wraps mProgress and the night colour set is used; otherwise the day set is used.
     */
    private void applyTheme(Context context) {

        if (null != mProgress) {
            mProgress.setBackgroundColor(0);
        }

        if (null != mProgress && ThemeManager.getInstance().isNightMode()) {
            mCircleView = new com.scwang.smartrefresh.header.material.CircleImageView(context, context.getResources().getColor(R.color.black_70));
            mCircleView.setImageDrawable(mProgress);
            addView(mCircleView);
            setColorSchemeResources(new int[]{R.color.CH_night, R.color.CH_1_night, R.color.CM_night});
        } else {
            setColorSchemeResources(new int[]{R.color.CH, R.color.CH_1, R.color.CM});
        }
        setShowBezierWave(false);
    }
}
