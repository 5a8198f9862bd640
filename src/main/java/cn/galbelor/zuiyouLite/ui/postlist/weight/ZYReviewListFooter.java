/*
 * Footer for reply lists built on SmartRefresh's classic footer, restyling its inherited title
 * text and arrow. setNoMoreData switches to a fixed no-more-comments message with an icon, no
 * arrow and the CB background. Otherwise onStateChanged sets the text, arrow and icon style for
 * each refresh state. onFinish skips the base finish handling once no more data is set.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import skin.base.res.core.SkinManager;

import cn.galbelor.zuiyouLite.R;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

/**
 * 回复列表footer
 */

public class ZYReviewListFooter extends ClassicsFooter {

    /**
     * Bounds are set in the constructor because setCompoundDrawables draws nothing for a drawable
     * without bounds.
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
    public boolean setNoMoreData(boolean noMoreData) {
        // Acts only when the flag changes, and always returns true. Leaving no-more mode restores
        // the pulling text, the arrow and the plain style.
        if (mNoMoreData != noMoreData) {
            View arrowView = mArrowView;
            if (noMoreData) {         //没有更多了
                mTitleText.setText("到底了，没有更多评论了哦！");
                applyIconStyle();
                arrowView.setVisibility(GONE);
                setBackgroundColor(SkinManager.getInstance().getColor(R.color.CB));
            } else {
                mTitleText.setText(mTextPulling);
                arrowView.setVisibility(VISIBLE);
                resetIconStyle();
            }
            mNoMoreData = noMoreData;
        }
        return true;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // The background switches even in no-more-data mode: CB when idle, the header color during
        // any other state.
        if (RefreshState.None.equals(newState)) {
            setBackgroundColor(SkinManager.getInstance().getColor(R.color.CB));
        } else {
            setBackgroundColor(SkinManager.getInstance().getColor(R.color.zy_lite_refresh_header_bg));
        }

        View arrowView = mArrowView;
        // In no-more mode the text and arrow stay as setNoMoreData left them.
        if (!mNoMoreData) {
            switch (newState) {
                // None has no break, so it falls into PullUpToLoad: idle also restores the pulling
                // text and rotates the arrow to 180°.
                case None:
                    arrowView.setVisibility(VISIBLE);
                case PullUpToLoad:
                    mTitleText.setText(mTextPulling);
                    applyIconStyle();
                    arrowView.animate().rotation(180f);
                    break;
                case Loading:
                case LoadReleased:
                    arrowView.setVisibility(GONE);
                    mTitleText.setText(mTextLoading);
                    break;
                case ReleaseToLoad:
                    mTitleText.setText(mTextRelease);
                    arrowView.animate().rotation(0f);
                    break;
                case Refreshing:
                    mTitleText.setText(mTextRefreshing);
                    arrowView.setVisibility(GONE);
                    break;
            }

            // This decides the final icon style: only PullUpToLoad keeps the icon, so None is
            // reset despite its fall-through.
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
    public int onFinish(RefreshLayout layout, boolean success) {
        // With no more data, the base onFinish is skipped so the end message stays; both paths
        // return 0, meaning no extra delay.
        if (mNoMoreData){
            return 0;
        }else {
            super.onFinish(layout, success);
            return 0;
        }
    }

    private void applyIconStyle() {
        mTitleText.setCompoundDrawables(noMoreIcon, null, null, null);
        // The padding is 12 raw pixels, not dp.
        mTitleText.setCompoundDrawablePadding(12);
        mTitleText.setTextColor(SkinManager.getInstance().getColor(R.color.color_a9a9a9));
    }

    private void resetIconStyle() {
        mTitleText.setCompoundDrawables(null, null, null, null);
        mTitleText.setCompoundDrawablePadding(0);
        mTitleText.setTextColor(0xff666666);
    }
}
