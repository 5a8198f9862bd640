/*
 * Shows a two-sided vote with a title, a progress bar fed the whole VoteInfoBean, and a red and a
 * blue side, each with a name, a Lottie favor icon and a "+1" overlay. bindVote fills the views
 * and sets the favor icons from the user's recorded choice (info.voteItem). When asked, it also
 * plays the vote animation. A tap passes the side's voteId to OnVoteClickListener, but only while
 * no choice is recorded. Lottie compositions load on an IO thread during construction, so each one
 * reapplies the favor state from the stored voteInfo when it arrives. The animating flag blocks a
 * new vote animation until the "+1" animator ends or is cancelled, and animators still running are
 * cancelled on detach.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import skin.core.ThemeManager;

import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.VoteInfoBean;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.solvevio.components.log.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PostPkVoteView extends RelativeLayout
{

    /**
     * The last bound vote, read again when a Lottie composition finishes loading so the icons
     * match it.
     */
    private VoteInfoBean voteInfo;
    private TextView titleText;
    private PostPkVoteProgress progressBar;
    private LottieAnimationView redFavorAnim;
    private LottieAnimationView blueFavorAnim;
    private View redAddOneView;
    private View blueAddOneView;
    private TextView redNameText;
    private TextView blueNameText;
    /**
     * Read once in initView to choose the day or night animation assets. It is not checked again,
     * so a theme change needs a new view.
     */
    private boolean nightMode;
    /**
     * "+1" animators that have not yet ended or been cancelled. onDetachedFromWindow cancels
     * whatever is left.
     */
    private List<Animator> runningAnimators = new ArrayList<>();
    /**
     * True while a "+1" animation plays, and updateVoteAnimation returns early while it is set.
     * The animator's end and cancel callbacks clear it.
     */
    private boolean animating;
    /**
     * The most recent non-empty voteItem seen by updateVoteAnimation. It restores the favor icons
     * when a later bind carries no choice.
     */
    private String lastVoteItemId;
    private OnVoteClickListener voteClickListener;

    public PostPkVoteView(Context context)
    {
        this(context, null);
    }

    public PostPkVoteView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PostPkVoteView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_pk_vote_view, this);
        titleText = (TextView) findViewById(R.id.tv_vote_title);
        progressBar = (PostPkVoteProgress) findViewById(R.id.view_vote_progress);
        redFavorAnim = (LottieAnimationView) findViewById(R.id.iv_vote_favor_red);
        blueFavorAnim = (LottieAnimationView) findViewById(R.id.iv_vote_favor_blue);
        redAddOneView = findViewById(R.id.iv_vote_red_add_one);
        blueAddOneView = findViewById(R.id.iv_vote_blue_add_one);
        redNameText = (TextView) findViewById(R.id.tv_vote_red_name);
        blueNameText = (TextView) findViewById(R.id.tv_vote_blue_name);
        nightMode = ThemeManager.getInstance().isNightMode();
        String redAnimResId = "anim_vote_favor_red.json";
        String blueAnimResId = "anim_vote_favor_blue.json";
        if (nightMode) {
            redAnimResId = "anim_vote_favor_red_night.json";
            blueAnimResId = "anim_vote_favor_blue_night.json";
        }
        loadLottieAnimation(redFavorAnim, redAnimResId);
        loadLottieAnimation(blueFavorAnim, blueAnimResId);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Each name may take at most half the parent's measured width minus 15 px, so the two
        // names cannot overlap. For example, a 600 px parent gives each name 285 px. The
        // inequality checks stop onLayout from requesting another layout on every pass, because
        // setMaxWidth triggers a layout.
        int measuredWidth = ((ViewGroup) redNameText.getParent()).getMeasuredWidth();
        int maxWidth = measuredWidth / 2 - 15;
        if (redNameText.getMaxWidth() != maxWidth) {
            redNameText.setMaxWidth(maxWidth);
        }
        if (blueNameText.getMaxWidth() != maxWidth) {
            blueNameText.setMaxWidth(maxWidth);
        }
    }

    /**
     * Item 0 is always the red side and item 1, if present, the blue side. The click listeners are
     * replaced on every bind and capture this info, so taps act on the newest bean.
     */
    public void bindVote(final VoteInfoBean info, boolean isPlayAnimation)
    {
        if (info == null || info.voteItems == null || info.voteItems.isEmpty()) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        voteInfo = info;
        titleText.setText(info.voteDesc);
        progressBar.setVoteValue(info);
        redNameText.setText(info.voteItems.get(0).voteName);
        // With a single item, the blue name keeps whatever text it had before.
        if (info.voteItems.size() > 1) {
            blueNameText.setText(info.voteItems.get(1).voteName);
        }
        // First the static frame for the recorded choice is shown. When isPlayAnimation is set,
        // updateVoteAnimation may then replay the chosen side's favor animation over it.
        updateFavorState(info);
        if (isPlayAnimation) {
            updateVoteAnimation(info);
        }

        findViewById(R.id.fl_vote_favor_red).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Votes only while the bean has no recorded choice, so a side cannot be voted
                // twice from this view.
                if (TextUtils.isEmpty(info.voteItem) && voteClickListener != null) {
                    voteClickListener.onVote(info.voteItems.get(0).voteId);
                }
            }
        });
        findViewById(R.id.fl_vote_favor_blue).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Also requires a second item, because the blue side maps to index 1.
                if (TextUtils.isEmpty(info.voteItem) && info.voteItems.size() > 1 && voteClickListener != null) {
                    voteClickListener.onVote(info.voteItems.get(1).voteId);
                }
            }
        });
    }

    /**
     * Shows frame 1 (selected) for the side whose voteId equals info.voteItem and frame 0 for the
     * other side. Red is checked first, so at most one side is selected. With no choice, both
     * sides go to 0.
     */
    private void updateFavorState(VoteInfoBean info)
    {
        if (info == null || TextUtils.isEmpty(info.voteItem)) {
            setFavorStateRed(false);
            setFavorStateBlue(false);
            return;
        }

        boolean isRedVoted = TextUtils.equals(info.voteItem, info.voteItems.get(0).voteId);
        setFavorStateRed(isRedVoted);
        if (!isRedVoted) {
            boolean isBlueVoted = info.voteItems.size() > 1 && TextUtils.equals(info.voteItem, info.voteItems.get(1).voteId);
            setFavorStateBlue(isBlueVoted);
        } else {
            setFavorStateBlue(false);
        }

    }

    private void setFavorStateBlue(boolean selected)
    {
        // Skipped until the composition has loaded. loadLottieAnimation reapplies the state once
        // it arrives.
        if (blueFavorAnim.getComposition() != null) {
            blueFavorAnim.setProgress(selected ? 1 : 0);
        }
    }

    private void setFavorStateRed(boolean selected)
    {
        if (redFavorAnim.getComposition() != null) {
            redFavorAnim.setProgress(selected ? 1 : 0);
        }
    }

    /**
     * Example: voteItem equals item 1's id. isBlueVoted is true and animating becomes true, so the
     * blue "+1" rises, the blue favor animation plays and the progress bar plays its blue light.
     * If voteItem matches neither id, animating stays false and nothing plays.
     */
    private void updateVoteAnimation(VoteInfoBean info)
    {
        if (info == null || info.voteItems == null || info.voteItems.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        if (animating) {
            return;
        }

        if (!TextUtils.isEmpty(info.voteItem)) {
            lastVoteItemId = info.voteItem;
            boolean isRedVoted = TextUtils.equals(info.voteItems.get(0).voteId, info.voteItem);
            boolean isBlueVoted = info.voteItems.size() > 1 && TextUtils.equals(info.voteItems.get(1).voteId, info.voteItem);
            animating = isRedVoted || isBlueVoted;
            if (isRedVoted) {
                playAddOneAnimation(redAddOneView);
                // If the composition is not loaded yet, the static selected frame is shown instead
                // of the animation.
                if (redFavorAnim.getComposition() != null) {
                    redFavorAnim.playAnimation();
                } else {
                    setFavorStateRed(true);
                }
                progressBar.playRedLightAnim();
            } else if (isBlueVoted) {
                playAddOneAnimation(blueAddOneView);
                if (blueFavorAnim.getComposition() != null) {
                    blueFavorAnim.playAnimation();
                } else {
                    setFavorStateBlue(true);
                }
                progressBar.playBlueLightAnim();
            }
        } else if (!TextUtils.isEmpty(lastVoteItemId)) {
            boolean isRedVoted = TextUtils.equals(info.voteItems.get(0).voteId, lastVoteItemId);
            boolean isBlueVoted = info.voteItems.size() > 1 && TextUtils.equals(info.voteItems.get(1).voteId, lastVoteItemId);
            setFavorStateRed(isRedVoted);
            setFavorStateBlue(isBlueVoted);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Iterates over a copy because cancel() fires onAnimationCancel, which removes the
        // animator from runningAnimators. Removing from the live list while iterating it would
        // throw ConcurrentModificationException.
        if (runningAnimators != null && !runningAnimators.isEmpty()) {
            for (Animator animator : new ArrayList<>(runningAnimators)) {
                if (animator != null) {
                    animator.cancel();
                }
            }
            runningAnimators.clear();
        }
    }

    private void playAddOneAnimation(final View view)
    {
        view.setVisibility(VISIBLE);
        // With three alpha keyframes, the view stays opaque for the first half of the 800 ms and
        // fades out in the second half, while it rises 60 dp.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1, 1, 0),
                PropertyValuesHolder.ofFloat("translationY", 0, -DimenUtil.dpToPx(60f)));
        animator.setDuration(800);
        // Registered before start so that onDetachedFromWindow can cancel it at any point.
        runningAnimators.add(animator);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator)
            {

            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                view.setVisibility(GONE);
                animating = false;
                removeAnimator(animator);
            }

            @Override
            public void onAnimationCancel(Animator animator)
            {
                animating = false;
                removeAnimator(animator);
            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {

            }
        });
        animator.start();
    }

    private void loadLottieAnimation(final LottieAnimationView view, final String fileName)
    {
        // Each asset is read and parsed on an IO thread and delivered on the main thread. On
        // failure the error is only logged. The view then has no composition, and the favor-state
        // setters skip it.
        Observable.unsafeCreate(new Observable.OnSubscribe<LottieComposition>() {
            @Override
            public void call(Subscriber<? super LottieComposition> subscriber)
            {
                try {
                    LottieComposition composition = LottieComposition.Factory.fromInputStreamSync(getContext().getAssets().open(fileName), true);
                    subscriber.onNext(composition);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LottieComposition>() {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        Logger.e(e);
                    }

                    @Override
                    public void onNext(LottieComposition composition)
                    {
                        if (view != null && composition != null) {
                            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            view.setComposition(composition);
                            view.setProgress(0);
                            // The bind may have run before this composition existed, so the favor
                            // state is applied again from voteInfo. A null voteInfo clears both
                            // sides.
                            updateFavorState(voteInfo);
                        }
                    }

                });
    }

    private void removeAnimator(Animator animator)
    {
        if (runningAnimators != null && !runningAnimators.isEmpty()) {
            runningAnimators.remove(animator);
        }
    }

    public void setOnPkVoteClickListener(OnVoteClickListener listener)
    {
        this.voteClickListener = listener;
    }

    /**
     * Receives the voteId of the tapped side.
     */
    public interface OnVoteClickListener
    {
        void onVote(String voteItemId);
    }


}
