package cn.galbelor.zuiyouLite.widget.indicator;

import android.view.View;

import java.util.List;

/**
 * The mark under the selected title; follows the pager.
 */
public interface IndicatorBadge {

    void onPositionDataProvide(List<View> tabs);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
