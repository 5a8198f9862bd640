/*
 * A vertical list layout whose scrolling can be switched off; vertical scrolling is allowed only
 * while both the parent allows it and the flag is set.
 */
package cn.galbelor.zuiyouLite.ui.message.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    /**
     * Starts true, so the layout acts like a plain LinearLayoutManager until it is disabled.
     */
    private boolean scrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollEnabled(boolean flag) {
        scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Returning false makes the RecyclerView treat the list as not vertically scrollable.
        return super.canScrollVertically() && scrollEnabled;
    }
}
