/*
 * Draws a two-sided vote bar: the first vote item on the red side and the second on the blue side,
 * each with a percent label, a coloured progress view and a Lottie light animation on top.
 * setVoteValue rewrites the items' countPercent, shows clamped labels and stores the blue percent
 * in votePercent. Each layout pass then sizes the blue side from votePercent and gives red the
 * remaining width. playRedLightAnim and playBlueLightAnim load a Lottie asset and play it over the
 * matching side, and detaching from the window cancels any animation still running.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.VoteInfoBean;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;

import java.util.ArrayList;
import java.util.List;

public class PostPkVoteProgress extends FrameLayout {

    private TextView redPercentView;
    private TextView bluePercentView;
    private View blueProgressView;
    private View redProgressView;

    private LottieAnimationView redAnimView;
    private LottieAnimationView blueAnimView;
    /**
     * The blue side's rounded percent: between 10 and 90 after setVoteValue, or 0 when there is
     * only one item. A value of 0 makes updateProgressWidth leave the widths unchanged.
     */
    private int votePercent;

    public PostPkVoteProgress(Context context) {
        this(context, null);
    }

    public PostPkVoteProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostPkVoteProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_pk_vote_progress, this);

        redPercentView = (TextView) findViewById(R.id.tv_percent_red);
        bluePercentView = (TextView) findViewById(R.id.tv_percent_blue);

        blueProgressView = findViewById(R.id.view_progress_blue);
        redProgressView = findViewById(R.id.view_progress_red);

        redAnimView = (LottieAnimationView) findViewById(R.id.anim_progress_red);
        blueAnimView = (LottieAnimationView) findViewById(R.id.anim_progress_blue);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The widths depend on getMeasuredWidth, which is only known after measuring, so they are
        // recomputed after every layout.
        updateProgressWidth();
    }

    private void updateProgressWidth() {
        if (votePercent < 10 || votePercent > 90)
            return;
        // Reserves 42dp so red is never narrower than that. At a density of 1 and a measured width
        // of 400px, the max is 358 and the min is 50. A votePercent of 30 then gives blue 120 and
        // red 280, and 90 gives 360, which is capped to 358 and leaves red 42.
        int maxWidth = getMeasuredWidth() - DimenUtil.dpToPx(42f);
        int minWidth = DimenUtil.dpToPx(50f);

        int voteWidth = (int) (getMeasuredWidth() * votePercent / 100f);

        ViewGroup.LayoutParams blueParams = blueProgressView.getLayoutParams();
        int blueWidth = Math.min(maxWidth, Math.max(voteWidth, minWidth));
        // Sizes are set only when they change: setting them asks for another layout pass.
        if (blueParams.width == blueWidth && redProgressView.getLayoutParams().width == getMeasuredWidth() - blueWidth)
            return;
        blueParams.width = blueWidth;
        blueProgressView.setLayoutParams(blueParams);
        ViewGroup.LayoutParams blueAnimParams = blueAnimView.getLayoutParams();
        blueAnimParams.width = blueParams.width;
        blueAnimView.setLayoutParams(blueAnimParams);

        ViewGroup.LayoutParams redParams = redProgressView.getLayoutParams();
        redParams.width = getMeasuredWidth() - blueParams.width;
        redProgressView.setLayoutParams(redParams);
        ViewGroup.LayoutParams redAnimParams = redAnimView.getLayoutParams();
        redAnimParams.width = redParams.width;
        redAnimView.setLayoutParams(redAnimParams);
    }


    /**
     * Null, missing or empty items hide the whole bar. Only the first two items are read.
     */
    public void setVoteValue(VoteInfoBean voteInfo) {
        if (voteInfo == null || voteInfo.voteItems == null || voteInfo.voteItems.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        //计算投票比例
        computeVotePercents(voteInfo);

        // countPercent is a fraction, so 0.456 becomes 45.6 and shows 46%, while 0.07 becomes 7
        // and shows 10%. Both labels are clamped to 10 to 90 even when the real share is 0 or 1.
        int redPercent = clampPercent(voteInfo.voteItems.get(0).countPercent * 100);
        redPercentView.setText(String.format("%s%%", String.valueOf(redPercent)));
        if (voteInfo.voteItems.size() > 1) {
            bluePercentView.setVisibility(VISIBLE);
            votePercent = clampPercent(voteInfo.voteItems.get(1).countPercent * 100);
            bluePercentView.setText(String.format("%s%%", String.valueOf(votePercent)));
        } else {
            bluePercentView.setVisibility(GONE);
            votePercent = 0;
        }
    }

    public void playRedLightAnim() {
        playLightAnim(redAnimView, "anim_vote_light_left_to_right.json");
    }

    public void playBlueLightAnim() {
        playLightAnim(blueAnimView, "anim_vote_light_right_to_left.json");
    }


    private void playLightAnim(final LottieAnimationView animView, String fileName) {
        // Sizes the progress and anim views before showing the animation, in case no layout has
        // run since setVoteValue.
        updateProgressWidth();
        animView.setSelected(true);
        animView.setVisibility(VISIBLE);

        // The composition loads asynchronously from assets. animView.playAnimation() runs in the callback even
        // when no composition was loaded.
        LottieComposition.Factory.fromAssetFileName(getContext(), fileName, new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                if (composition != null) {
                    animView.setComposition(composition);
                }
                animView.playAnimation();
            }
        });

        // The tag holds the end listener added by the previous call. Removing it first stops
        // repeated plays from stacking listeners on the same view.
        if (animView.getTag() instanceof Animator.AnimatorListener) {
            animView.removeAnimatorListener((Animator.AnimatorListener) animView.getTag());
        }
        Animator.AnimatorListener endListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                animView.cancelAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        };
        animView.setTag(endListener);
        animView.addAnimatorListener(endListener);
    }

    //计算结果投票比例
    private void computeVotePercents(VoteInfoBean voteInfo) {
        if (voteInfo == null || voteInfo.voteItems == null || voteInfo.voteItems.isEmpty())
            return;
        // Rewrites countPercent in place on the first two items only. With allCount 0 each item
        // gets 1/size, e.g. 0.5 and 0.5; otherwise each gets voteCount/allCount.
        List<VoteInfoBean.VoteItem> tempItems = new ArrayList<>();
        int limitSize = 2;
        int allCount = voteInfo.getAllItemCountLimitSize(limitSize);

        for (int i = 0, size = Math.min(limitSize, voteInfo.voteItems.size()); i < size; i++) {
            VoteInfoBean.VoteItem voteItem = voteInfo.voteItems.get(i);
            if (allCount == 0) {
                voteItem.countPercent = 1.0f / size;
            } else {
                if (voteItem.voteCount == 0) {
                    voteItem.countPercent = 0f;
                } else {
                    voteItem.countPercent = 1.0f * voteItem.voteCount / allCount;
                }
            }
            tempItems.add(voteItem);
        }

        if (tempItems.isEmpty()) {
            return;
        }
        //计算精度优化
        float totalPercent = 0f;
        // The first item is rounded to two decimals and the last gets 1 minus that, also rounded,
        // so the two add up to 1.00. With allCount 3 and counts 1 and 2, 0.3333 becomes 0.33 and
        // the second becomes 0.67. A single item becomes 1.0 whatever its count.
        for (int i = 0, size = Math.min(limitSize, tempItems.size()); i < size; i++) {
            VoteInfoBean.VoteItem item = tempItems.get(i);
            if (i == size - 1) {
                item.countPercent = 1.0f - totalPercent;
                item.countPercent = Math.round(item.countPercent * 100) / 100.0f;
            } else {
                float temp = Math.round(item.countPercent * 100) / 100.0f;
                item.countPercent = temp;
                totalPercent += temp;
            }
        }
    }

    /**
     * Takes a value on a 0 to 100 scale. Below 10 it returns 10 and above 90 it returns 90;
     * otherwise it rounds to the nearest int, so 45.5 gives 46.
     */
    private int clampPercent(float percent) {
        if (percent < 10) {
            return 10;
        }
        if (percent > 90) {
            return 90;
        }
        return Math.round(percent);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels either animation that is still running when the view leaves the window.
        if (redAnimView != null && redAnimView.isAnimating()) {
            redAnimView.cancelAnimation();
        }

        if (blueAnimView != null && blueAnimView.isAnimating()) {
            blueAnimView.cancelAnimation();
        }
    }
}
