/*
 * Widens only the current dot through dotWidth, so IndicatorView's drawing centres the row with
 * the longer dot included.
 */
package cn.galbelor.zuiyouLite.widget.viewpager.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Dots where the current one is drawn as a long ellipse.
 */
public class IndicatorViewEllipse extends IndicatorView {

    public IndicatorViewEllipse(Context context) {
        super(context);
    }

    public IndicatorViewEllipse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentIndex(int index) {
        setCurrentPosition(index);
    }

    @Override
    protected float dotWidth(int i) {
        // The current dot is 5 radii wide instead of 2: at a 3 px radius, 15 px against 6 px.
        return i == current ? radius * 5 : radius * 2;
    }
}
