package cn.galbelor.zuiyouLite.widget.indicator;

/**
 * One title of a tab strip; told when its page is selected or left.
 */
public interface IndicatorTab {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
