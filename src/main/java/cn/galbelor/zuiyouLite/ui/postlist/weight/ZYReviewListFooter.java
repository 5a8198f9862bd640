package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import skin.base.res.core.SkinManager;

import cn.galbelor.zuiyouLite.R;

import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

/**
 * 回复列表footer
 */

public class ZYReviewListFooter extends ClassicsFooter {

    /**
     * Bounds are set in the constructor. setCompoundDrawables needs them, or the icon has zero
     * size.
     */
    private Drawable noMoreIcon = SkinManager.getInstance().getDrawable(R.mipmap.icon_no_more_review);

    public ZYReviewListFooter(Context context) {
        this(context, null);
    }

    public ZYReviewListFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZYReviewListFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        noMoreIcon.setBounds(0, 0, noMoreIcon.getMinimumWidth(), noMoreIcon.getMinimumHeight());
    }

    /**
     * 没有更多了
     */
    @Override
    public boolean a(boolean noMoreData) {
        // Views change only when the stored i differs from noMoreData. Repeated calls with the
        // same value leave the footer untouched. Always returns true.
        if (i != noMoreData) {
            View arrowView = p;
            if (noMoreData) {         //没有更多了
                o.setText("到底了，没有更多评论了哦！");
                applyIconStyle();
                arrowView.setVisibility(GONE);
                // The background is set only on entering the no-more state. Leaving it keeps the
                // color until the next state change sets it again.
                setBackgroundColor(SkinManager.getInstance().getColor(R.color.CB));
            } else {
                o.setText(b_4);
                arrowView.setVisibility(VISIBLE);
                resetIconStyle();
            }
            i = noMoreData;
        }
        return true;
    }

    @Override
    public void a(i refreshLayout, RefreshState oldState, RefreshState newState) {
        if (RefreshState.None.equals(newState)) {
            setBackgroundColor(SkinManager.getInstance().getColor(R.color.CB));
        } else {
            setBackgroundColor(SkinManager.getInstance().getColor(R.color.zy_lite_refresh_header_bg));
        }

        View arrowView = p;
        // While i is true the end-of-list text and icon stay fixed, and state changes only update
        // the background.
        if (!i) {
            switch (newState) {
                case None:
                    arrowView.setVisibility(VISIBLE);
                case PullUpToLoad:
                    o.setText("到底了，没有更多评论了哦！");
                    applyIconStyle();
                    arrowView.animate().rotation(180f);
                    break;
                case Loading:
                case LoadReleased:
                    arrowView.setVisibility(GONE);
                    o.setText(d);
                    break;
                case ReleaseToLoad:
                    o.setText(c);
                    arrowView.animate().rotation(0f);
                    break;
                case Refreshing:
                    o.setText(e);
                    arrowView.setVisibility(GONE);
                    break;
            }

            // Only PullUpToLoad keeps the icon style. All other states clear it after the switch
            // has run.
            if (RefreshState.PullUpToLoad.equals(newState)) {
                applyIconStyle();
            } else {
                resetIconStyle();
            }
        }
    }

    /**
     * 完成刷新，关闭
     */
    @Override
    public int a(i layout, boolean success) {
        // While i is true the superclass finish handling is skipped, so the end-of-list view is
        // left as it is. Both paths return 0.
        if (i){
            return 0;
        }else {
            super.a(layout, success);
            return 0;
        }
    }

    private void applyIconStyle() {
        o.setCompoundDrawables(noMoreIcon, null, null, null);
        // Padding is in pixels (12 px).
        o.setCompoundDrawablePadding(12);
        o.setTextColor(SkinManager.getInstance().getColor(R.color.color_a9a9a9));
    }

    private void resetIconStyle() {
        o.setCompoundDrawables(null, null, null, null);
        o.setCompoundDrawablePadding(0);
        o.setTextColor(0xff666666);
    }
}
