package cn.galbelor.zuiyouLite.ui.swipeback.base;

import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * A Scroller with linear easing in which every scroll lasts one fixed duration: 240 ms unless
 * setDuration changes it.
 */
public class DurationScroller extends Scroller {
    //默认scroll动画的时长
    private int duration = 240;

    public DurationScroller(Context context) {
        super(context, new LinearInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int d) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * Affects only scrolls started after this call.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
