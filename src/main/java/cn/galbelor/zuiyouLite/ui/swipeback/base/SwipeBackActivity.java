/*
 * Wraps the window's content in a SwipeBackView so that a swipe can close the activity. Each
 * setContentView variant sets the content first and then calls initSwipeLayout. That method moves
 * the decor view's first child into the swipe view and puts the swipe view in its place.
 * Subclasses supply the enter and exit transitions, which are applied in onCreate and finish.
 */
package cn.galbelor.zuiyouLite.ui.swipeback.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.ui.swipeback.helper.SwipeBarHelper;

abstract class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackView swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyEnterTransition();
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition takes effect only when called right after finish, so this must
        // follow super.finish().
        applyExitTransition();
    }

    public SwipeBackView getSwipeLayout() {
        return swipeLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initSwipeLayout();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initSwipeLayout();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initSwipeLayout();
    }

    protected abstract void applyEnterTransition();

    protected abstract void applyExitTransition();

    protected void initSwipeLayout() {
        // Repeated setContentView calls leave an attached swipe view as it is instead of wrapping
        // the content again.
        if (swipeLayout != null && swipeLayout.getParent() != null) {
            return;
        }

        swipeLayout = new SwipeBackView(this);
        swipeLayout.setSwipeListener(new SwipeBackView.SwipeListener() {
            @Override
            public void onSwipeProgress(float xOffset, float yOffset) {
                // Full progress on either axis closes the screen; the following zero transition
                // replaces the subclass exit animation set inside finish.
                if (xOffset >= 1.0f || yOffset >= 1.0f) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        SwipeBarHelper.apply(this);

        // Move the decor view's content into the swipe layout
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decorView.getChildAt(0);
        // The child must be removed before it is added to the swipe view, since a view can have
        // only one parent.
        decorView.removeView(decorChild);
        swipeLayout.addView(decorChild);

        decorView.addView(swipeLayout);

        swipeLayout.setSwipeGestureEnable(Build.VERSION.SDK_INT >= 21);
    }
}
