package cn.galbelor.zuiyouLite.ui.swipeback.base;

import android.os.Build;

import cn.galbelor.zuiyouLite.R;

/**
 * A swipe-back screen that slides in from the bottom and out to the bottom on API 21 and above.
 * Drags may start anywhere on the screen, not only at an edge, with a sensitivity of 0.8.
 */
public class SlideBottomActivity extends SwipeBackActivity {

    @Override
    protected void applyEnterTransition() {
        if(Build.VERSION.SDK_INT >= 21){
            overridePendingTransition(R.anim.slide_bottom_enter,0);
        }
    }

    @Override
    protected void applyExitTransition() {
        if(Build.VERSION.SDK_INT >= 21){
            overridePendingTransition(0,R.anim.slide_bottom_exit);
        }
    }

    @Override
    protected void initSwipeLayout() {
        // Must run first, because super creates the swipe layout that the calls below configure.
        super.initSwipeLayout();
        getSwipeLayout().setSwipeSensitivity(0.8f);
        getSwipeLayout().setDragEdgeOnly(false);

        getSwipeLayout().setSwipeOrientation(1);
    }
}
