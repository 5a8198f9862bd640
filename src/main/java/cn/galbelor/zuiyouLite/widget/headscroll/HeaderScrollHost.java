package cn.galbelor.zuiyouLite.widget.headscroll;

import android.view.View;

/**
 * What a HeaderScrollView asks of the screen that holds it.
 */
public class HeaderScrollHost {

    /**
     * Gives the list that scrolls once the header has scrolled away (the current tab's list).
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private HeaderScrollHost() {
    }
}
