package cn.galbelor.zuiyouLite.widget.viewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Side pages shrink a little, so the centred page stands out.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleY(scale);
    }
}
