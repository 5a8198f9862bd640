package cn.galbelor.zuiyouLite.widget.indicator;

/**
 * What a MagicIndicator shows: it gets the pager's callbacks.
 */
public interface IndicatorNavigator {

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
