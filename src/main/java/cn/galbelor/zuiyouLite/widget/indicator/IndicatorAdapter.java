/*
 * Base for the source of a navigator's titles and its mark. Subclasses give the count, one title
 * view per index and the mark. notifyDataSetChanged reaches every registered DataSetObserver, and
 * a CommonNavigator registers one in setAdapter so that it can rebuild its strip. Registration is
 * package-private, so only navigators in this package subscribe.
 */
package cn.galbelor.zuiyouLite.widget.indicator;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Makes the titles and the mark of a CommonNavigator.
 */
public abstract class IndicatorAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract IndicatorTab getTitleView(Context context, int index);

    public abstract IndicatorBadge getIndicator(Context context);

    /**
     * Used only in adjust mode. The default of 1 for every title splits the width evenly.
     */
    public float getTitleWeight(int index) {
        return 1;
    }

    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
