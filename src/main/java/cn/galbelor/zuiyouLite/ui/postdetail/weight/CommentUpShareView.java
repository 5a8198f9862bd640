/*
 * Shows the up, down and share buttons under a comment, keeps their icons and animations in step
 * with the comment's liked value, and shows its like count. Construction inflates the layout,
 * finds the views, loads the up and down Lottie compositions from assets on an io thread and
 * attaches click handlers. bind() then supplies the activity, source, comment and request tag that
 * those handlers use. upReady and downReady record whether each composition loaded; while one is
 * false, that button is drawn with static mipmap icons from getIconRes instead of animation
 * progress. Taps pass the enable flags and a phone-bind check before CommentActionManager sends
 * the like or dislike, and its callback redraws the count and icons.
 */
package cn.galbelor.zuiyouLite.ui.postdetail.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.core.ThemeManager;

import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.postdetail.comment.CommentActionManager;
import cn.galbelor.zuiyouLite.widget.guide.GuideManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.solvevio.components.log.Logger;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommentUpShareView extends LinearLayout {

    private LottieAnimationView downAnim;
    private LottieAnimationView upAnim;
    private TextView likeCountText;
    private View shareIcon;
    /**
     * Set by bind() and null before that, so the load callbacks, the like callback and
     * updateLikeCount check it before reading liked or likeCount.
     */
    private CommentBean comment;
    private FragmentActivity activity;
    private String source;
    /**
     * True only once the matching composition has been set on its view; refreshState, performLike
     * and performDislike use it to choose between animation progress and static icons.
     */
    private boolean upReady, downReady;
    private String requestTag;
    /**
     * The enable flags gate the three tap handlers; forbidRequest is passed on to
     * CommentActionManager with each like or dislike.
     */
    private boolean shareEnabled, downEnabled, upEnabled, forbidRequest;
    private OnUpShareClickListener clickListener;
    /**
     * Read once in initViews and used only by getIconRes, so a later theme switch does not change
     * the chosen icons; loadAnimations and updateLikeCount ask ThemeManager again on each call.
     */
    private boolean nightMode;

    public CommentUpShareView(Context context) {
        super(context);
        init();
    }

    public CommentUpShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentUpShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating into this view must come first, because initViews and bindClickListeners look
        // the children up by id.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_comment_up_share_t, this);
        initFlags();
        initViews();
        loadAnimations();
        bindClickListeners();
    }

    private void initFlags() {
        shareEnabled = true;
        downEnabled = true;
        upEnabled = true;
    }

    private void initViews() {
        upAnim = findViewById(R.id.up_share_anim_up);
        likeCountText = findViewById(R.id.up_share_text_up);
        downAnim = findViewById(R.id.up_share_anim_down);
        shareIcon = findViewById(R.id.up_share_icon_share);
        downAnim.useHardwareAcceleration(true);
        upAnim.useHardwareAcceleration(true);
        // When either animation ends the count text is redrawn, so its color follows the liked
        // value at the end of the animation as well as in the request callback.
        downAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                updateLikeCount();
            }
        });
        upAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                updateLikeCount();
            }
        });
        nightMode = ThemeManager.getInstance().isNightMode();
    }

    private void loadAnimations() {
        // The composition is parsed synchronously inside the subscription, which subscribeOn moves
        // to an io thread; observeOn brings the result back to the main thread, where the views
        // may be touched. The result can arrive before or after bind(), so each callback reads
        // comment at arrival and shows the neutral state when none is bound yet.
        Observable.unsafeCreate(new Observable.OnSubscribe<LottieComposition>() {
            @Override
            public void call(Subscriber<? super LottieComposition> subscriber) {
                try {
                    subscriber.onNext(LottieComposition.Factory.fromInputStreamSync(getContext().getAssets().open(ThemeManager.getInstance().isNightMode() ? "anim_click_down_night.json" : "anim_click_down.json"), true));
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LottieComposition>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (downAnim != null) {
                    // Fallback when loading fails: FIT_CENTER suits the bitmap, and the pressed
                    // down icon 4 is shown only when liked is -1, otherwise the normal icon 3.
                    downAnim.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    downAnim.setImageResource((comment != null && comment.liked == -1) ? getIconRes(4) : getIconRes(3));
                }
                downReady = false;
                Logger.e(e);
            }

            @Override
            public void onNext(LottieComposition composition) {
                if (downAnim != null && composition != null) {
                    downAnim.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    downAnim.setComposition(composition);
                    // Progress 1 is the end frame, the finished down state, which matches a
                    // comment that is already disliked (liked == -1).
                    downAnim.setProgress((comment != null && comment.liked == -1) ? 1f : 0f);
                }
                downReady = composition != null;
            }
        });

        Observable.unsafeCreate(new Observable.OnSubscribe<LottieComposition>() {
            @Override
            public void call(Subscriber<? super LottieComposition> subscriber) {
                try {
                    subscriber.onNext(LottieComposition.Factory.fromInputStreamSync(getContext().getAssets().open(ThemeManager.getInstance().isNightMode() ? "anim_click_up_night.json" : "anim_click_up.json"), true));
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LottieComposition>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (upAnim != null) {
                    upAnim.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    upAnim.setImageResource(comment != null && comment.liked == 1 ? getIconRes(2) : getIconRes(1));
                }
                upReady = false;
                Logger.e(e);
            }

            @Override
            public void onNext(LottieComposition composition) {
                if (upAnim != null && composition != null) {
                    upAnim.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    upAnim.setComposition(composition);
                    upAnim.setProgress(comment != null && comment.liked == 1 ? 1f : 0f);
                }
                upReady = (composition != null);
            }
        });
    }

    /**
     * Must run after initViews, since it looks up the same ids.
     */
    public void bindClickListeners() {
        findViewById(R.id.up_share_icon_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!shareEnabled) return;
                // Share opens the comment menu for the bound activity and comment, then reports
                // action 2.
                CommentActionManager.getInstance().showCommentMenu(activity, comment);
                if (clickListener != null) clickListener.onAction(2);
            }
        });

        findViewById(R.id.up_share_anim_down).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!downEnabled) return;
                // checkPhoneBind decides whether the dislike is sent, but the listener gets action
                // 0 either way once the button is enabled; the up handler below works the same way
                // with action 1.
                if (CertifyChecker.checkPhoneBind(activity, source, 114))
                    performDislike();
                if (clickListener != null) clickListener.onAction(0);
            }
        });

        // Up taps are taken on up_click_view rather than on the up animation view.
        findViewById(R.id.up_click_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!upEnabled) return;
                if (CertifyChecker.checkPhoneBind(activity, source, 112))
                    performLike();
                if (clickListener != null) clickListener.onAction(1);
            }
        });

        // Each long-click handler defers to the listener; returning false lets Android also treat
        // the press as an ordinary click on release.
        findViewById(R.id.up_share_icon_share).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickListener != null)
                    return clickListener.onActionLongClick(v);
                return false;
            }
        });

        findViewById(R.id.up_share_anim_down).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickListener != null)
                    return clickListener.onActionLongClick(v);
                return false;
            }
        });

        findViewById(R.id.up_click_view).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickListener != null)
                    return clickListener.onActionLongClick(v);
                return false;
            }
        });


        // The container forwards long presses too, so a long press outside the three buttons still
        // reaches the listener.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickListener != null)
                    return clickListener.onActionLongClick(v);
                return false;
            }
        });

    }

    /**
     * Visuals change before the request so the tap responds at once. The down button is reset; the
     * up button rewinds if the comment is already liked, which undoes the like, and plays
     * otherwise. Example: liked 1 and upReady true sets progress 0; with upReady false, normal
     * icon 1 is shown instead.
     */
    private void performLike() {
        if (downAnim != null) {
            if (downReady) {
                downAnim.setProgress(0f);
                downAnim.cancelAnimation();
            } else {
                downAnim.setImageResource(getIconRes(3));
            }
        }

        if (upAnim != null) {
            if (upReady) {
                upAnim.cancelAnimation();
                if (comment != null && comment.liked == 1) {
                    upAnim.setProgress(0f);
                } else {
                    upAnim.playAnimation();
                }
            } else {
                upAnim.setImageResource(getIconRes((comment != null && comment.liked == 1) ? 1 : 2));
            }
        }

        // The callback reads comment again when it runs, so the count, the static icons (redrawn
        // only when no up animation is loaded) and the praise guide (offered only if liked is then
        // 1) follow its values at that moment.
        CommentActionManager.getInstance().likeComment(comment, requestTag, new CommentActionManager.ActionCallback() {
            @Override
            public void onComplete() {
                if (comment == null) return;
                updateLikeCount();
                if (!upReady)
                    refreshState();
                if (comment.liked == 1) {
                    GuideManager.getInstance().tryShowPraiseGuide(getContext());
                }
            }
        }, forbidRequest);
    }

    /**
     * Mirror of performLike: the up button is reset, then the down button rewinds when liked is -1
     * and plays otherwise. Example: liked 0 with downReady false shows pressed icon 4 at once, and
     * refreshState in the callback later redraws from the comment's liked value at that time.
     */
    private void performDislike() {
        if (upAnim != null) {
            if (upReady) {
                upAnim.cancelAnimation();
                upAnim.setProgress(0f);
            } else {
                upAnim.setImageResource(getIconRes(1));
            }
        }
        if (downAnim != null) {
            if (downReady) {
                downAnim.cancelAnimation();
                if (comment != null && comment.liked == -1) {
                    downAnim.setProgress(0f);
                } else {
                    downAnim.playAnimation();
                }
            } else {
                downAnim.setImageResource((comment != null && comment.liked == -1) ? getIconRes(3) : getIconRes(4));
            }
        }
        CommentActionManager.getInstance().dislikeComment(comment, requestTag, new CommentActionManager.ActionCallback() {
            @Override
            public void onComplete() {
                updateLikeCount();
                if (!downReady)
                    refreshState();
            }
        }, forbidRequest);
    }

    /**
     * The tap handlers and request callbacks rely on the values stored here. State is redrawn at
     * once without animation, so rebinding to another comment jumps straight to that comment's
     * state.
     */
    public void bind(FragmentActivity activity, String source, CommentBean comment, String requestTag) {
        this.activity = activity;
        this.comment = comment;
        this.source = source;
        this.requestTag = requestTag;
        refreshState();
        updateLikeCount();
    }

    /**
     * Draws each button in its resting state: end frame or pressed icon when the comment is in
     * that state, start frame or normal icon otherwise. A composition is used only when it is both
     * set and flagged ready.
     */
    private void refreshState() {
        if (upAnim != null) {
            if (upAnim.getComposition() != null && upReady) {
                upAnim.setProgress(comment != null && comment.liked == 1 ? 1f : 0f);
            } else {
                upAnim.setImageResource(getIconRes((comment != null && comment.liked == 1) ? 2 : 1));
            }
        }

        if (downAnim != null) {
            if (downAnim.getComposition() != null && downReady) {
                downAnim.setProgress(comment != null && comment.liked == -1 ? 1f : 0f);
            } else {
                downAnim.setImageResource((comment != null && comment.liked == -1) ? getIconRes(4) : getIconRes(3));
            }
        }
    }

    // 1、2 为顶的普通/按下图标，3、4 为踩的普通/按下图标
    private int getIconRes(int action) {
        switch (action) {
            case 1:
                return nightMode ? R.mipmap.icon_up_normal_n : R.mipmap.icon_up_normal;
            case 2:
                return nightMode ? R.mipmap.icon_up_press_n : R.mipmap.icon_up_press;
            case 3:
                return nightMode ? R.mipmap.icon_down_normal_n : R.mipmap.icon_down_normal;
            case 4:
                return nightMode ? R.mipmap.icon_down_press_n : R.mipmap.icon_down_press;
            // Any other code falls back to the day-mode normal up icon, even in night mode.
            default:
                return R.mipmap.icon_up_normal;
        }
    }

    /**
     * Does nothing until a comment is bound. Day mode uses fixed ARGB colors and night mode reads
     * color resources; in both, liked == 1 picks the first color and any other value the second.
     */
    private void updateLikeCount() {
        if (comment == null) return;
        likeCountText.setText(String.valueOf(DimenUtil.formatCount(comment.likeCount)));
        if (ThemeManager.getInstance().isDayMode()) {
            likeCountText.setTextColor(comment.liked == 1
                    ? 0xFFFE698D
                    : 0xFF9A9A9A);
        } else {
            likeCountText.setTextColor(comment.liked == 1
                    ? getResources().getColor(R.color.text_laud_tread_check_night)
                    : getResources().getColor(R.color.color_999999_night));
        }
    }

    public void setForbidRequest(boolean forbidRequest) {
        this.forbidRequest = forbidRequest;
    }

    /**
     * The parameter order is up, down, share; a disabled button ignores taps and does not notify
     * the listener.
     */
    public void setActionEnabled(boolean up, boolean down, boolean share) {
        this.shareEnabled = share;
        this.downEnabled = down;
        this.upEnabled = up;
    }

    public void setUpShareClickListener(OnUpShareClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void hideDownAnim() {
        if (downAnim != null)
            downAnim.setVisibility(GONE);
    }

    /**
     * This and getShareClickView return the same share icon view.
     */
    public View getIconShare() {
        return shareIcon;
    }

    public View getShareClickView() {
        return shareIcon;
    }


    /**
     * onAction gets 0 for down, 1 for up and 2 for share taps, and only for enabled buttons.
     */
    public interface OnUpShareClickListener {
        void onAction(int action);

        /**
         * 长按回调，返回 true 表示已处理
         */
        boolean onActionLongClick(View v);
    }

}
