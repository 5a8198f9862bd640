/*
 * Draws a pull-to-refresh header for SmartRefreshLayout with a frame animation, a status line and
 * a title hint. The header view is inflated lazily. It is re-inflated when found with zero size,
 * both in onInitialized and in onMoving. During drag and refresh the frames loop. onFinish and
 * playAnimationOnce switch them to one-shot, so the animation stops after a single pass. After the
 * finish state is left, onStateChanged swaps in the next hint from LikeHintManager. The background
 * and icon tint come from SkinManager colours.
 */
package cn.galbelor.zuiyouLite.widget.animators;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.cache.LikeHintManager;
import skin.base.res.core.SkinManager;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class ZYLiteRefreshHeader extends InternalAbstract implements RefreshHeader {

    /**
     * Kept from onInitialized and used here only to request the header background colour.
     */
    private RefreshKernel refreshLayout;
    /**
     * Inflated child that holds the image and both texts. It stays null until first inflated and
     * is replaced whenever it is found with zero size.
     */
    private View headerView;
    private int animResId = R.drawable.refresh_header;

    public ZYLiteRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ZYLiteRefreshHeader(Context context) {
        this(context, null);
    }

    public ZYLiteRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onInitialized(RefreshKernel refreshLayout, int headHeight, int extendHeight) {
        this.refreshLayout = refreshLayout;
        // A view that is already inflated but has zero width or height is removed before
        // re-inflating, so no stale, unlaid-out child is left behind.
        if (headerView == null) {
            inflateHeaderView();
        } else if (headerView.getWidth() == 0 || headerView.getHeight() == 0) {
            removeView(headerView);
            inflateHeaderView();
        }
        if (this.refreshLayout != null) {
            this.refreshLayout.requestDrawBackgroundFor(this, SkinManager.getInstance().getColor(R.color.zy_lite_refresh_header_bg));
        }
    }


    /**
     * Runs on each drag step, but updates the view only while percent is at most 1. The image
     * scale equals percent, so at 0.5 the icon is half size and at 1 it is full size. Past 1
     * nothing changes, and the last scale stays. Only width is checked for re-inflation here,
     * whereas onInitialized also checks height.
     */
    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headHeight, int extendHeight) {

        if (headerView == null || headerView.getWidth() == 0) {
            if (headerView != null) {
                removeView(headerView);
            }
            inflateHeaderView();
        }

        if (percent <= 1) {
            if (headerView != null) {
                ImageView animView = headerView.findViewById(R.id.animationImageView);
                if (animView != null) {
                    // The resource is set only when the drawable is not yet an AnimationDrawable,
                    // so repeated drag steps keep the same drawable. The isRunning check below
                    // likewise keeps one loop going instead of restarting it on every step.
                    if (!(animView.getDrawable() instanceof AnimationDrawable)) {
                        animView.setImageResource(animResId);
                    }
                    animView.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));

                    Drawable drawable = animView.getDrawable();
                    if (drawable instanceof AnimationDrawable) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                        if (!animationDrawable.isRunning()) {
                            animationDrawable.setOneShot(false);
                            animationDrawable.start();
                        }
                    }

                    animView.setScaleX(percent);
                    animView.setScaleY(percent);
                }
                TextView refreshStatus = headerView.findViewById(R.id.refresh_status);
                if (refreshStatus != null) {
                    refreshStatus.setText("松手刷新...");
                }
            }
        }

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float dragRate, int headHeight, int extendHeight) {

    }

    /**
     * Called when the refresh begins. The image resource is set again, the resulting
     * AnimationDrawable is set to loop and started, and the status line switches to the refreshing
     * text.
     */
    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int headHeight, int extendHeight) {
        if (headerView != null) {
            ImageView animView = headerView.findViewById(R.id.animationImageView);
            if (animView != null) {
                animView.setImageResource(animResId);
                Drawable drawable = animView.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.setOneShot(false);
                    animationDrawable.start();
                }
            }
            TextView refreshStatus = headerView.findViewById(R.id.refresh_status);
            if (refreshStatus != null) {
                refreshStatus.setText("刷新中...");
            }
        }
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int headHeight, int extendHeight) {

    }

    /**
     * Makes the running animation one-shot and starts it, so it plays one more pass and then
     * stops. Returning 0 asks the layout for no extra delay before finishing.
     */
    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        if (headerView != null) {
            ImageView animView = headerView.findViewById(R.id.animationImageView);
            if (animView != null) {
                Drawable drawable = animView.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.setOneShot(true);
                    animationDrawable.start();
                }
            }
        }
        return 0;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

        // Acts only on the transition out of RefreshFinish, so the following pull shows a new
        // hint.
        if (headerView != null &&  oldState.equals(RefreshState.RefreshFinish)) {
            TextView refreshTitle = headerView.findViewById(R.id.refresh_title);
            if (refreshTitle != null) {
                refreshTitle.setText(LikeHintManager.getInstance().nextHint());
            }
        }
    }

    /**
     * Plays the current frames once. It does nothing until the header view is inflated, or when
     * the drawable is not an AnimationDrawable.
     */
    public void playAnimationOnce() {
        if (headerView != null) {
            ImageView animView = headerView.findViewById(R.id.animationImageView);
            if (animView != null) {
                Drawable drawable = animView.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.setOneShot(true);
                    animationDrawable.start();
                }
            }
        }
    }

    /**
     * Inflates with a null root, so the layout's own root parameters are dropped. The explicit
     * parameters below supply full width and an 84 dp height, centred in the header.
     */
    private void inflateHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        headerView = inflater.inflate(R.layout.view_refresh_header, null, false);
        TextView refreshTitle = headerView.findViewById(R.id.refresh_title);
        if (refreshTitle != null) {
            String hint = null;
            // Any exception while walking the config chain, such as a null link, leaves hint null.
            // A null or empty hint falls back to the built-in title.
            try {
                hint = CacheConfig.getConfigManager().appConfig.config.refreshHeaderHint;
            } catch (Exception ignored) {
            }
            if (TextUtils.isEmpty(hint)) {
                refreshTitle.setText("啤酒小龙虾，皮友是一家");
            } else {
                refreshTitle.setText(hint);
            }
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(84.0F));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(headerView, lp);
    }
}
