/*
 * Draws the action bar under a post and keeps its icons, counts and colors in step with a bound
 * PostDataBean. The bar holds up, down, review and share buttons, a last-used share shortcut and,
 * on the detail page, three expression buttons. Construction inflates the layout, finds the views,
 * starts background loads of the up and down Lottie compositions and wires every click handler.
 * bind then stores the post and its source and runs each refresh method. Taps change the icons at
 * once, hand the change to PostOperator and repair the UI in its callbacks, while review, share
 * and long-press events go to the OperateListener.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.core.ThemeManager;
import skin.base.res.core.SkinManager;

import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.abtest.ABTestConfig;
import cn.galbelor.zuiyouLite.api.abtest.entity.ABImproveShare;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.exception.NotFoundWithNameException;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.browse.ActivityCardBrowser;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostOperator;
import cn.galbelor.zuiyouLite.widget.guide.GuideManager;
import cn.galbelor.zuiyouLite.widget.like.LikeHintWindow;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.solvevio.components.log.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements OnClickListener so a single onClick can dispatch the taps of most child buttons by
 * view id.
 */
public class PostOperateView extends LinearLayout implements View.OnClickListener {

    /**
     * Callbacks for actions the host handles itself; every call site checks the listener for null,
     * so a view that was never bound just ignores these taps.
     */
    public interface OperateListener {
        void onReviewClick();

        void onShareClick();

        void onLongPress();

        void onContainerClick();

        void onLastShareClick();
    }

    /**
     * Assigned only in bind and stays null until then.
     */
    private OperateListener listener;

    //各种操作的 View
    private LottieAnimationView upAnim;
    /**
     * The up and down buttons are Lottie views that show either an animation frame or a static
     * mipmap icon, depending on whether their composition loaded.
     */
    private LottieAnimationView downAnim;
    private TextView reviewText;
    private TextView shareText;
    private TextView downText;
    private TextView upText;
    private ImageView expressUpIcon;
    private ImageView lastShareIcon;
    private View moreAudio;
    private TextView attitudeFavorText;
    private ImageView attitudeFavorIcon;

    /**
     * The post on screen; its isLiked field drives every icon and color. -1 is read as the down
     * state, values accepted by PostDataBean.isLikedState as the up state, and 2, 3 and 4 as the
     * laugh, energy and like expressions of the detail row.
     */
    private PostDataBean postData;
    /**
     * Built lazily on the first long press of the up button and reused on later presses.
     */
    private ExpressionPanel expressionPanel;

    private String sourceId;
    private String fromValue;
    private HolderCreator.PostFromType fromType;
    private NavigatorTag navigatorTag;
    /**
     * Each flag becomes true only once a composition has been set on its view. While a flag is
     * false, that view shows static icons from getAttitudeIconRes instead of animation progress,
     * both on refresh and on tap.
     */
    private boolean upAnimLoaded, downAnimLoaded;

    /**
     * Set in bind when the source matches the detail page; it chooses between the expression row
     * and the list action row and gates the banner, the expression refresh and the last-share
     * icon.
     */
    private boolean isDetail;

    private LottieAnimationView laughIcon;
    private LottieAnimationView energyIcon;
    private LottieAnimationView likeIcon;
    private TextView expressShareText;
    private View operateLayout;
    private View expressLayout;
    private View attitudeGuide;

    //express 相关
    private boolean laughAnimLoading;
    /**
     * These flags stop a second composition load for the same expression view while one is still
     * running. bind sets them and clearAnimLoading clears them, after a success or an error.
     */
    private boolean energyAnimLoading;
    private boolean likeAnimLoading;
    private View loginGuide;
    private View view_space_last_share;
    private View operate_up_click;
    private View operate_down_click;
    private View operate_review_click;
    private View operate_share_click;
    private View operate_attitude_favor;
    /**
     * Read once at construction, so icon choice and expression asset paths follow the theme that
     * was active then; loadAttitudeAnims and refreshTextColors ask ThemeManager again each time
     * instead.
     */
    private boolean nightMode;

    public PostOperateView(Context context) {
        this(context, null);
    }

    public PostOperateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostOperateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The three init steps run in a fixed order: views must be inflated before they are looked
        // up, and looked up before the loaders and listeners touch them.
        initOperate();
    }

    private void initOperate() {
        // Inflating with this view as root makes the layout's children direct children of this
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_post_operate_view_t, this);
        initViews();
        loadAttitudeAnims();
        bindClickListeners();
    }

    //初始化view
    private void initViews() {
        downAnim = findViewById(R.id.operate_down_anim);
        upAnim = findViewById(R.id.operate_up_anim);
        reviewText = findViewById(R.id.operate_review_text);
        shareText = findViewById(R.id.operate_share_text);
        downText = findViewById(R.id.operate_down_text);
        upText = findViewById(R.id.operate_up_text);
        attitudeGuide = findViewById(R.id.operate_attitude_guide);
        expressUpIcon = findViewById(R.id.operate_express_up);
        loginGuide = findViewById(R.id.operate_login_guide);
        moreAudio = findViewById(R.id.operate_more_audio);
        view_space_last_share = findViewById(R.id.view_space_last_share);
        lastShareIcon = findViewById(R.id.operate_last_share_click);
        operate_up_click = findViewById(R.id.operate_up_click);
        operate_down_click = findViewById(R.id.operate_down_click);
        operate_review_click = findViewById(R.id.operate_review_click);
        operate_share_click = findViewById(R.id.operate_share_click);

        operate_attitude_favor = findViewById(R.id.operate_attitude_favor);
        attitudeFavorText = findViewById(R.id.operate_attitude_favor_text);
        attitudeFavorIcon = findViewById(R.id.operate_attitude_favor_icon);

        operateLayout = findViewById(R.id.operate_layout);
        expressLayout = findViewById(R.id.operate_express_layout);
        laughIcon = findViewById(R.id.operate_laugh_icon);
        energyIcon = findViewById(R.id.operate_energy_icon);
        likeIcon = findViewById(R.id.operate_like_icon);
        expressShareText = findViewById(R.id.operate_express_share_text);

        // Caps the banner text so that 88dp of the screen width stays free; on a 1080px screen at
        // density 3 this gives 1080 - 264 = 816px.
        int maxWidth = DimenUtil.getScreenWidth() - DimenUtil.dpToPx(88.0f);
        attitudeFavorText.setMaxWidth(maxWidth);

        downAnim.useHardwareAcceleration(true);
        upAnim.useHardwareAcceleration(true);

        laughIcon.useHardwareAcceleration(true);
        energyIcon.useHardwareAcceleration(true);
        likeIcon.useHardwareAcceleration(true);

        // The up and down texts are recolored only when their animation ends, so the color changes
        // once the icon has finished playing rather than at the moment of the tap.
        downAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                refreshTextColors();
            }
        });

        upAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                refreshTextColors();
            }
        });

        // On end, refreshExpressState clears all three expressions and reselects one from isLiked,
        // then this icon is forced to selected on its last frame. onExpressClicked later reads
        // that selected flag to choose between sending and canceling.
        laughIcon.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                refreshExpressState();
                laughIcon.setSelected(true);
                laughIcon.setProgress(1.0f);
            }

            // A cancel, from resetExpressAnim or another expression tap, puts the icon back to
            // unselected at frame zero.
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);

                laughIcon.setSelected(false);
                laughIcon.setProgress(0.0f);
            }
        });

        energyIcon.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                refreshExpressState();
                energyIcon.setSelected(true);
                energyIcon.setProgress(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);

                energyIcon.setSelected(false);
                energyIcon.setProgress(0.0f);
            }
        });

        likeIcon.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                refreshExpressState();
                likeIcon.setSelected(true);
                likeIcon.setProgress(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);

                likeIcon.setSelected(false);
                likeIcon.setProgress(0.0f);
            }
        });

        // One skin color is laid as a filter over all three expression icons.
        int color = SkinManager.getInstance().getColor(R.color.layer_cover_skin_model);
        laughIcon.setColorFilter(color);
        energyIcon.setColorFilter(color);
        likeIcon.setColorFilter(color);

        // Captured here and not updated later, so it matches the theme at the time the view was
        // created.
        nightMode = ThemeManager.getInstance().isNightMode();
    }

    //加载表态需要的动画
    private void loadAttitudeAnims() {

        // The composition is parsed on the io scheduler and handed over on the main thread; the
        // asset file is picked by the night mode current at load time.
        Observable.unsafeCreate(new Observable.OnSubscribe<LottieComposition>() {
            @Override
            public void call(Subscriber<? super LottieComposition> subscriber) {
                try {
                    LottieComposition composition = LottieComposition.Factory.fromInputStreamSync(getContext().getAssets().open(ThemeManager.getInstance().isNightMode() ? "anim_click_down_night.json" : "anim_click_down.json"), true);
                    subscriber.onNext(composition);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LottieComposition>() {
            @Override
            public void onNext(LottieComposition composition) {
                if (downAnim != null) {
                    if (composition != null) {
                        //踩需要设置居中的scaleType
                        downAnim.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        downAnim.setComposition(composition);
                        // The composition may arrive after bind, so the starting frame comes from
                        // whatever post is bound by then: the last frame if isLiked is -1, the
                        // first otherwise, or the first when nothing is bound.
                        downAnim.setProgress(postData != null && postData.isLiked == -1 ? 1f : 0f);
                    }
                }

                // Setting the flag after the composition is applied switches refreshIcons and the
                // click handlers to frame-based drawing from now on.
                downAnimLoaded = composition != null;
            }

            @Override
            public void onError(Throwable e) {
                // If parsing fails, the view falls back to static images: pressed down (4) when
                // the post is in the down state, normal down (3) otherwise. The flag stays false,
                // so later refreshes keep using images.
                if (downAnim != null) {
                    downAnim.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    downAnim.setImageResource(postData != null && postData.isLiked == -1 ? getAttitudeIconRes(4) : getAttitudeIconRes(3));
                }

                downAnimLoaded = false;

                Logger.e(e);
            }

            @Override
            public void onCompleted() {

            }
        });

        // Same pipeline as the down loader, for the up button; isLikedState picks the starting
        // frame and the fallback icon (2 pressed, 1 normal).
        Observable.unsafeCreate(new Observable.OnSubscribe<LottieComposition>() {
            @Override
            public void call(Subscriber<? super LottieComposition> subscriber) {
                try {
                    LottieComposition composition = LottieComposition.Factory.fromInputStreamSync(getContext().getAssets().open(ThemeManager.getInstance().isNightMode() ? "anim_click_up_night.json" : "anim_click_up.json"), true);
                    subscriber.onNext(composition);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LottieComposition>() {
            @Override
            public void onNext(LottieComposition composition) {
                if (upAnim != null) {
                    if (composition != null) {
                        //赞需要设置居中的scaleType
                        upAnim.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        upAnim.setComposition(composition);
                        upAnim.setProgress(postData != null && PostDataBean.isLikedState(postData.isLiked) ? 1f : 0f);
                    }
                }

                upAnimLoaded = composition != null;
            }

            @Override
            public void onError(Throwable e) {
                if (upAnim != null) {
                    upAnim.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    upAnim.setImageResource(postData != null && PostDataBean.isLikedState(postData.isLiked) ? getAttitudeIconRes(2) : getAttitudeIconRes(1));
                }

                upAnimLoaded = false;

                Logger.e(e);
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * Loads an expression composition from the asset file assetFloder, with its images under
     * imgFolder, and applies it on the main thread. On success it calls refreshExpressState so a
     * post bound before the load finished shows its selection. In both outcomes clearAnimLoading
     * releases the guard, so a later bind can try again after an error.
     */
    private void loadLottieAnim(LottieAnimationView view, String assetFloder, String imgFolder) {
        Observable.unsafeCreate(new Observable.OnSubscribe<LottieComposition>() {
            @Override
            public void call(Subscriber<? super LottieComposition> subscriber) {
                try {
                    //设置动画中的资源
                    view.setImageAssetsFolder(imgFolder);
                    LottieComposition composition = LottieCompositionFactory.fromJsonInputStreamSync(getContext().getAssets().open(assetFloder), assetFloder).getValue();
                    subscriber.onNext(composition);

                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LottieComposition>() {
            @Override
            public void onNext(LottieComposition composition) {
                if (view != null) {
                    if (composition != null) {
                        //设置居中
                        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        //设置动画
                        view.setComposition(composition);
                    }
                }

                // Runs even when the composition is null, so the selection state is redrawn either
                // way.
                refreshExpressState();
                clearAnimLoading(view);
            }

            @Override
            public void onError(Throwable e) {
                clearAnimLoading(view);
                Logger.e(e);
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    //绑定点击事件
    private void bindClickListeners() {
        // Every tap on these ids goes to this class's onClick, which dispatches by view id.
        findViewById(R.id.operate_down_click).setOnClickListener(this);
        findViewById(R.id.operate_up_click).setOnClickListener(this);
        findViewById(R.id.operate_review_click).setOnClickListener(this);
        findViewById(R.id.operate_share_click).setOnClickListener(this);
        findViewById(R.id.operate_last_share_click).setOnClickListener(this);
        findViewById(R.id.operate_express_laugh).setOnClickListener(this);
        findViewById(R.id.operate_express_energy).setOnClickListener(this);
        findViewById(R.id.operate_express_like).setOnClickListener(this);
        findViewById(R.id.operate_express_share_click).setOnClickListener(this);

        //长按弹出表态面板
        findViewById(R.id.operate_up_click).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Stops parent views from intercepting the rest of this touch, so the gesture
                // stays with the popup.
                requestDisallowInterceptTouchEvent(true);
                if (null == expressionPanel) {
                    expressionPanel = new ExpressionPanel(getContext());
                    expressionPanel.setExpressionClickListener(new ExpressionPanel.OnExpressionClickListener() {

                        @Override
                        public void onExpressionClick(int attitude, int soundResId) {
                            sendAttitude(attitude);
                            setLastShareIconVisibility(true);
                        }

                    });
                }
                // The swaying guide is hidden once the panel is opened.
                if (attitudeGuide != null) {
                    attitudeGuide.setVisibility(GONE);
                }
                // The popup is anchored to the up animation view.
                expressionPanel.showPopup(upAnim);
                return true;
            }
        });

        // Opens the card browser with the current context; nothing else on the bar changes.
        moreAudio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCardBrowser.open(getContext());
            }
        });

        // The login guide opens the login page directly.
        loginGuide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLogin.start(getContext());
            }
        });

        // Shared long-press handler: it consumes the event only when a listener is bound, so
        // without one the press falls through to default handling.
        OnLongClickListener longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongPress();
                    return true;
                }

                return false;
            }
        };

        // Down, review, share and the bar itself all share this handler; only up has its own long
        // press.
        findViewById(R.id.operate_down_click).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return longClickListener.onLongClick(v);
            }
        });

        findViewById(R.id.operate_review_click).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return longClickListener.onLongClick(v);
            }
        });

        findViewById(R.id.operate_share_click).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return longClickListener.onLongClick(v);
            }
        });

        // Taps on empty areas of the bar go to onContainerClick.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContainerClick();
                }
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return longClickListener.onLongClick(v);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.operate_down_click:
                onDownClicked();
                break;
            case R.id.operate_up_click:
                onUpClicked();
                break;
            case R.id.operate_review_click:
                if (listener != null) {
                    listener.onReviewClick();
                }
                break;
            // The list and detail share buttons lead to the same callback.
            case R.id.operate_share_click:
            case R.id.operate_express_share_click:
                if (listener != null) {
                    listener.onShareClick();
                }
                break;
            case R.id.operate_last_share_click:
                if (listener != null) {
                    listener.onLastShareClick();
                }
                break;
            // The second argument is the attitude code sent for that expression;
            // refreshExpressState maps isLiked values 2, 3 and 4 back to these same icons.
            case R.id.operate_express_laugh:
                onExpressClicked(laughIcon, 2);
                break;
            case R.id.operate_express_energy:
                onExpressClicked(energyIcon, 3);
                break;
            case R.id.operate_express_like:
                onExpressClicked(likeIcon, 4);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the down state. The icons change at once, then PostOperator.dislikePost is called,
     * and its callback either undoes the change or redraws from postData.
     */
    private void onDownClicked() {
        // Hides the expression badge next to up; refreshIcons shows it again if postData still
        // holds an expression state.
        if (expressUpIcon != null) {
            expressUpIcon.setVisibility(GONE);
        }

        // Up is cleared first, so both buttons never look pressed at the same time.
        if (upAnim != null) {
            if (upAnimLoaded) {
                upAnim.cancelAnimation();
                upAnim.setProgress(0);
            } else {
                upAnim.setImageResource(getAttitudeIconRes(1));
            }
        }

        if (downAnim != null) {
            // With a composition, a post already in the down state rewinds to frame zero and any
            // other post plays the press animation. Without one, the static icon flips the other
            // way: isLiked -1 shows normal icon 3, anything else shows pressed icon 4.
            if (downAnimLoaded) {
                downAnim.cancelAnimation();
                if (postData != null && postData.isLiked == -1) {
                    downAnim.setProgress(0);
                } else {
                    downAnim.playAnimation();
                }
            } else {
                downAnim.setImageResource(postData != null && postData.isLiked == -1 ? getAttitudeIconRes(3) : getAttitudeIconRes(4));
            }
        }

        // Called after the local change, with downAnim passed along to PostOperator.
        PostOperator.getInstance().dislikePost(postData, downAnim, fromValue, new PostOperator.ActionCallback() {
            @Override
            public void onResult(boolean cancel) {
                // When cancel is true, the login page opens, the icon returns to unpressed and
                // isLiked is set to 0 before the texts are recolored.
                if (cancel) {
                    ActivityLogin.start(getContext());

                    if (downAnimLoaded) {
                        downAnim.cancelAnimation();
                        downAnim.setProgress(0);
                    } else {
                        downAnim.setImageResource(postData != null && postData.isLiked == -1 ? getAttitudeIconRes(3) : getAttitudeIconRes(4));
                    }

                    if (postData != null) {
                        postData.isLiked = 0;
                    }

                    refreshTextColors();
                }
            }

            @Override
            public void onRetry() {
                refreshTextColors();
                refreshExpressBanner();
                // Static icons are redrawn from postData here; a loaded animation was already
                // moved by the tap.
                if (!downAnimLoaded) {
                    refreshIcons();
                }
            }
        });
    }

    /**
     * Mirrors onDownClicked for up: down is cleared, up toggles at once, and PostOperator.likePost
     * reports back through the callback.
     */
    private void onUpClicked() {
        if (expressUpIcon != null) {
            expressUpIcon.setVisibility(GONE);
        }

        // When the down composition is loaded, down is rewound to frame zero; otherwise it shows
        // the normal down icon, whatever its state was.
        if (downAnim != null) {
            if (downAnimLoaded) {
                downAnim.setProgress(0);
                downAnim.cancelAnimation();
            } else {
                downAnim.setImageResource(getAttitudeIconRes(3));
            }
        }

        if (upAnim != null) {
            // Only playing the up animation, not rewinding it, reveals the last-share icon.
            // hasLastShareIcon keeps the icon visible when this post is bound again.
            if (upAnimLoaded) {
                upAnim.cancelAnimation();
                if (postData != null && PostDataBean.isLikedState(postData.isLiked)) {
                    upAnim.setProgress(0);
                } else {
                    upAnim.playAnimation();

                    setLastShareIconVisibility(true);
                    if (postData != null) {
                        postData.hasLastShareIcon = true;
                    }
                }
            } else {
                // Without a composition, the static icon shows the state before the tap, unlike
                // the down branch, which shows the opposite state.
                upAnim.setImageResource(postData != null && PostDataBean.isLikedState(postData.isLiked) ? getAttitudeIconRes(2) : getAttitudeIconRes(1));
            }
        }

        // postData is read here without a null check, so a post must be bound before an up click.
        // It passes 0 when the post is already liked and 1 otherwise.
        PostOperator.getInstance().likePost(postData, upAnim, fromValue, PostDataBean.isLikedState(postData.isLiked) ? 0 : 1, new PostOperator.ActionCallback() {
            @Override
            public void onResult(boolean cancel) {
                // Same cancel handling as for down: the login page opens, the icon is unpressed,
                // isLiked becomes 0, and the texts are recolored.
                if (cancel) {
                    ActivityLogin.start(getContext());

                    if (upAnimLoaded) {
                        upAnim.cancelAnimation();
                        upAnim.setProgress(0);
                    } else {
                        upAnim.setImageResource(postData != null && PostDataBean.isLikedState(postData.isLiked) ? getAttitudeIconRes(2) : getAttitudeIconRes(1));
                    }

                    if (postData != null) {
                        postData.isLiked = 0;
                    }

                    refreshTextColors();
                }
            }

            @Override
            public void onRetry() {
                if (postData == null) {
                    return;
                }

                refreshTextColors();
                refreshExpressBanner();

                if (!upAnimLoaded) {
                    refreshIcons();
                }

                // Guides appear only when the post ends in the up state. Recommend-source posts
                // with a topic try the per-topic guide; others try the general one. A result of 2
                // starts the swaying attitude guide, and 0 opens a LikeHintWindow if the context
                // is an Activity. Any other value shows nothing.
                int result = 0;
                if (PostDataBean.isLikedState(postData.isLiked)
                    && HolderCreator.PostFromType.FROM_RECOMMEND.fromValue.equals(fromValue)
                    && postData.topic != null) {
                    result = GuideManager.getInstance().tryShowCategoryLike(getContext(), String.valueOf(postData.topic.topicID));
                } else if (PostDataBean.isLikedState(postData.isLiked)) {
                    result = GuideManager.getInstance().tryShowGuide(getContext());
                }

                if (result == 2) {
                    showAttitudeGuide();
                } else if (result == 0 && PostDataBean.isLikedState(postData.isLiked) && getContext() instanceof Activity) {
                    LikeHintWindow likeHintWindow = new LikeHintWindow();
                    likeHintWindow.show((Activity) getContext());
                }
            }
        }, getContext());
    }

    //展示左右晃动的表态引导
    public void showAttitudeGuide() {
        if (attitudeGuide == null) {
            return;
        }

        ObjectAnimator anim = ObjectAnimator.ofFloat(attitudeGuide, "translationX", 0, 24, 0, 24, 0, 24, 0, 24, 0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(5000);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (attitudeGuide != null) {
                    attitudeGuide.setVisibility(GONE);
                }
            }
        });

        // The guide is made visible before the animation starts, so the first frame is already on
        // screen.
        attitudeGuide.setVisibility(VISIBLE);
        anim.start();

        //停止展示引导
        GuideManager.getInstance().disableAttitudeGuide();
    }

    //发表态
    private void sendAttitude(int attitude) {
        if (postData == null) {
            return;
        }

        if (postData != null) {
            // For recommend-source posts with a navigator tag, the report uses the stat page from
            // HolderCreator instead of the raw source value.
            String from = fromValue;
            if (TextUtils.equals(fromValue, HolderCreator.PostFromType.FROM_RECOMMEND.fromValue)
                    && navigatorTag != null) {
                from = HolderCreator.getStatPage(fromType, navigatorTag);
            }
            EventReporter.reportLikeAttitude(postData.postId, attitude, from);
        }

        // The callback redraws after the outcome in every case; when cancel is true it first
        // resets isLiked to 0.
        PostOperator.getInstance().likePost(postData, upAnim, fromValue, attitude, new PostOperator.ActionCallback() {
            @Override
            public void onResult(boolean cancel) {
                if (cancel && postData != null) {
                    postData.isLiked = 0;
                }

                refreshTextColors();
                refreshIcons();
                refreshExpressBanner();
            }

            @Override
            public void onRetry() {

            }
        }, getContext());

        // The same three refreshes also run right after the request is issued, so the UI is
        // redrawn without waiting for the callback.
        refreshTextColors();
        refreshIcons();
        refreshExpressBanner();
    }

    //bind数据
    public void bind(FragmentActivity activity, PostDataBean data, String sourceId, HolderCreator.PostFromType fromType, NavigatorTag navigatorTag, OperateListener listener) {
        this.listener = listener;
        this.postData = data;
        this.sourceId = sourceId;
        // A null fromType is stored as an empty source value.
        this.fromValue = fromType != null ? fromType.fromValue : "";
        this.fromType = fromType;
        this.navigatorTag = navigatorTag;
        isDetail = TextUtils.equals(fromValue, HolderCreator.PostFromType.FROM_DETAIL.fromValue);

        //详情页显示表态区域
        expressLayout.setVisibility(isDetail ? VISIBLE : GONE);
        // The expression row and the action row are exclusive; exactly one of them is visible.
        operateLayout.setVisibility(isDetail ? GONE : VISIBLE);

        //详情页加载表态动画
        if (isDetail) {
            // A composition that already exists, or a load that is still running, skips the
            // request, so binding a recycled view again does not parse the assets again.
            if (laughIcon.getComposition() == null && !laughAnimLoading) {
                laughAnimLoading = true;
                loadLottieAnim(laughIcon, nightMode ? "anim_laugh_night/anim_express_laugh_night.json" : "anim_laugh/anim_express_laugh.json", nightMode ? "anim_laugh_night/images/" : "anim_laugh/images/");
            }

            if (energyIcon.getComposition() == null && !energyAnimLoading) {
                energyAnimLoading = true;
                loadLottieAnim(energyIcon, nightMode ? "anim_energy_night/anim_express_energy_night.json" : "anim_energy/anim_express_energy.json", nightMode ? "anim_energy_night/images/" : "anim_energy/images/");
            }

            if (likeIcon.getComposition() == null && !likeAnimLoading) {
                likeAnimLoading = true;
                loadLottieAnim(likeIcon, nightMode ? "anim_like_night/anim_express_like_night.json" : "anim_like/anim_express_like.json", nightMode ? "anim_like_night/images/" : "anim_like/images/");
            }
        }

        // Counts come first and the express state last, so a composition that is already loaded
        // gets its selection after the icons are set.
        refreshCounts();
        refreshTextColors();
        refreshIcons();
        refreshExpressBanner();
        refreshExpressState();

        // The last-share icon follows the flag stored on the post, so a recycled view does not
        // keep another post's icon.
        boolean hasLastShareIcon = postData != null && postData.hasLastShareIcon;
        setLastShareIconVisibility(hasLastShareIcon);
    }

    //刷新数字
    private void refreshCounts() {
        if (reviewText != null) {
            // A zero or negative count shows the label text instead of a number.
            reviewText.setText(String.valueOf((postData != null && postData.reviewCount > 0) ? DimenUtil.formatCount(postData.reviewCount) : "评论"));
        }

        // One formatted string serves both the list and the detail share labels.
        String shareCountText = String.valueOf((postData != null && postData.shareCount > 0) ? DimenUtil.formatCount(postData.shareCount) : "分享");
        if (shareText != null) {
            shareText.setText(shareCountText);
        }

        if (expressShareText != null) {
            expressShareText.setText(shareCountText);
        }
    }

    //刷新文字颜色
    private void refreshTextColors() {
        if (downText != null) {
            downText.setTextColor((postData != null && postData.isLiked == -1) ? SkinManager.getInstance().getColor(R.color.text_laud_tread_check) : SkinManager.getInstance().getColor(R.color.CT_5));
            downText.setText(String.valueOf((postData != null && postData.downCount > 0) ? DimenUtil.formatCount(postData.downCount) : "踩"));
        }

        if (upText != null) {
            // Up uses the checked color only in the up state; down uses it only when isLiked is
            // -1.
            upText.setTextColor((postData != null && PostDataBean.isLikedState(postData.isLiked)) ? SkinManager.getInstance().getColor(R.color.text_laud_tread_check) : SkinManager.getInstance().getColor(R.color.CT_5));
            upText.setText(String.valueOf((postData != null && postData.upCount > 0) ? DimenUtil.formatCount(postData.upCount) : "赞"));
        }

        // Runs after the up color is set, so an expression state overrides it with a fixed night
        // or day ARGB color.
        if (upText != null && postData != null && PostDataBean.isExpressState(postData.isLiked)) {
            upText.setTextColor(ThemeManager.getInstance().isNightMode() ? 0xFF7F5F2B : 0xFFF5A623);
        }
    }

    //刷新 icon 相关
    private void refreshIcons() {
        // Animation frames are used only when a composition exists and its loaded flag is set;
        // otherwise static icons show the same state.
        if (upAnim != null) {
            if (upAnim.getComposition() != null && upAnimLoaded) {
                upAnim.setProgress(postData != null && PostDataBean.isLikedState(postData.isLiked) ? 1f : 0f);
            } else {
                upAnim.setImageResource(postData != null && PostDataBean.isLikedState(postData.isLiked) ? getAttitudeIconRes(2) : getAttitudeIconRes(1));
            }
        }

        if (downAnim != null) {
            if (downAnim.getComposition() != null && downAnimLoaded) {
                downAnim.setProgress(postData != null && postData.isLiked == -1 ? 1f : 0f);
            } else {
                downAnim.setImageResource(postData != null && postData.isLiked == -1 ? getAttitudeIconRes(4) : getAttitudeIconRes(3));
            }
        }

        if (expressUpIcon != null) {
            // The badge is shown only for expression states, and its image is set only in that
            // case.
            expressUpIcon.setVisibility(postData != null && PostDataBean.isExpressState(postData.isLiked) ? VISIBLE : GONE);
            if (postData != null && PostDataBean.isExpressState(postData.isLiked)) {
                // Emoji lookup failures are caught so a refresh does not crash. A missing resource
                // is posted to the crash reporter with its name attached, and any other failure,
                // including one while reporting, is dropped.
                try {
                    expressUpIcon.setImageResource(ExpressionPanel.getEmojiResId(postData.isLiked));
                } catch (Exception e) {
                    if (e instanceof Resources.NotFoundException) {
                        try {
                            CrashReport.postCatchedException(NotFoundWithNameException.createException(e, getResources(), ExpressionPanel.getEmojiResId(postData.isLiked)));
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        }
    }

    //获取attitude對應的icon資源
    private int getAttitudeIconRes(int attitude) {
        // Codes 1 and 2 give up normal and pressed, 3 and 4 give down normal and pressed, each in
        // its night variant when nightMode is set. Any other code falls back to the day up-normal
        // icon.
        int res = R.mipmap.icon_up_normal;
        switch (attitude) {
            case 1:
                res = nightMode ? R.mipmap.icon_up_normal_n : R.mipmap.icon_up_normal;
                break;
            case 2:
                res = nightMode ? R.mipmap.icon_up_press_n : R.mipmap.icon_up_press;
                break;
            case 3:
                res = nightMode ? R.mipmap.icon_down_normal_n : R.mipmap.icon_down_normal;
                break;
            case 4:
                res = nightMode ? R.mipmap.icon_down_press_n : R.mipmap.icon_down_press;
                break;
        }
        return res;
    }

    /**
     * 更新底部区域 - 分享数
     */
    public void setShareCount(int count) {
        if (shareText != null) {
            shareText.setText(String.valueOf(count <= 0 ? "分享" : DimenUtil.formatCount(count)));
        }

        if (expressShareText != null) {
            expressShareText.setText(String.valueOf(count <= 0 ? "分享" : DimenUtil.formatCount(count)));
        }
    }

    //设置更多声音显示与否
    public void setMoreAudioShow(boolean show) {
        if (moreAudio != null) {
            moreAudio.setVisibility(show ? VISIBLE : GONE);
        }
    }

    //刷新夸夸动图显示状态
    private void refreshExpressState() {
        if (isDetail && postData != null) {
            resetExpressAnim(laughIcon);
            resetExpressAnim(energyIcon);
            resetExpressAnim(likeIcon);

            switch (postData.isLiked) {
                case 2:
                    laughIcon.setProgress(1.0f);
                    laughIcon.setSelected(true);
                    break;
                case 3:
                    energyIcon.setProgress(1.0f);
                    energyIcon.setSelected(true);
                    break;
                case 4:
                    likeIcon.setProgress(1.0f);
                    likeIcon.setSelected(true);
                    break;
            }
        }
    }

    //刷新列表态夸夸区域
    private void refreshExpressBanner() {
        // The banner shows only in list mode, with a non-empty description and a positive count;
        // otherwise it is hidden.
        if (!isDetail && postData != null && postData.postExpressBean != null && !TextUtils.isEmpty(postData.postExpressBean.desc) && postData.postExpressBean.count > 0) {
            boolean hasGodReview = postData.godReviews != null && !postData.godReviews.isEmpty();

            // The top margin is 11dp when the post has god reviews and 8dp otherwise.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) operate_attitude_favor.getLayoutParams();
            params.topMargin = DimenUtil.dpToPx(hasGodReview ? 11.0f : 8.0f);
            operate_attitude_favor.setLayoutParams(params);

            operate_attitude_favor.setVisibility(VISIBLE);
            // The ${number} token in the description is replaced by the count; with count 12,
            // "${number} x" becomes "12 x".
            attitudeFavorText.setText(postData.postExpressBean.desc.replace("${number}", String.valueOf(postData.postExpressBean.count)));
            attitudeFavorIcon.setImageResource(ExpressionPanel.getEmojiResId(postData.postExpressBean.type));
        } else {
            operate_attitude_favor.setVisibility(GONE);
        }
    }

    /**
     * 决定显示不显示lastShare的Icon
     */
    //最后一次分享支持类型：微信、微信朋友圈、新浪微博、qq、qq空间
    public void setLastShareIconVisibility(boolean visibility) {
        ABImproveShare abImproveShare = ABTestConfig.getExperiment("pp_userinteraction_trigger_share", ABImproveShare.class);
        boolean strategyNewShown = abImproveShare != null && abImproveShare.isShareButtonShown();
        if (isDetail || !strategyNewShown) {
            view_space_last_share.setVisibility(GONE);
            lastShareIcon.setVisibility(GONE);

            shareText.setVisibility(VISIBLE);
            // The 42dp minimum width keeps the share button wide enough while only its text is
            // shown.
            operate_share_click.setMinimumWidth(DimenUtil.dpToPx(42.0f));
            return;
        }

        // The selected flag marks a slide-in that is still running; calls made during those 200 ms
        // return at once, even ones that would hide the icon.
        if (lastShareIcon.isSelected()) {
            return;
        }


        // The slide-in runs only when going from hidden to shown; an icon that is already visible
        // just has its image and layout applied again below.
        if (visibility && lastShareIcon.getVisibility() != VISIBLE) {//显示icon
            try {
                lastShareIcon.setSelected(true);

                //rightMargin 从负值过渡到 0，使 icon 从右侧移入
                int values = -DimenUtil.dpToPx(20f) - (int) ((DimenUtil.getScreenWidth() - DimenUtil.dpToPx(36f) - operate_up_click.getWidth() - operate_down_click.getWidth() - operate_review_click.getWidth() - operate_share_click.getWidth() - DimenUtil.dpToPx(20f)) / 4f);
                ValueAnimator valueAnimator = ValueAnimator.ofInt(values, 0);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        // Each frame writes the margin back through setLayoutParams, which
                        // triggers a new layout pass for the row.
                        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) lastShareIcon.getLayoutParams();
                        rightParams.rightMargin = value;
                        lastShareIcon.setLayoutParams(rightParams);
                    }
                });
                valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing selected on end or on cancel lets later calls through again.
                        lastShareIcon.setSelected(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        lastShareIcon.setSelected(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                valueAnimator.setDuration(200L);
                valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                valueAnimator.start();
            } catch (Exception e) {
                // If the setup throws, the error is reported and selected is cleared, so the
                // method is not blocked for good.
                ErrorReporter.report(e);
                lastShareIcon.setSelected(false);
            }

        }

        int shareDefault = 4;
        // The stored last-share code picks the drawable. The default is 4, and 4 or any code other
        // than 1, 2, 3 or 5 keeps the starting drawable.
        int currentLastShare = CacheConfig.getCommonPrefs().getInt("key_last_share_tag", shareDefault);

        int sourceId = R.drawable.ic_share_feed_wx_circle;
        switch (currentLastShare) {
            case 1:
                sourceId = R.drawable.ic_share_feed_qq;
                break;
            case 2:
                sourceId = R.drawable.ic_share_feed_wx;
                break;
            case 3:
                sourceId = R.drawable.ic_share_feed_sina;
                break;
            case 5:
                sourceId = R.drawable.ic_share_feed_qqzone;
                break;
        }

        // The drawable is fetched through SkinManager so it follows the current skin.
        lastShareIcon.setImageDrawable(SkinManager.getInstance().getDrawable(sourceId));

        //隐藏最近一样分享icon的时候,显示分享文字
        view_space_last_share.setVisibility(visibility ? VISIBLE : GONE);
        lastShareIcon.setVisibility(visibility ? VISIBLE : GONE);
        // Icon and share text are exclusive, and the spacer follows the icon.
        shareText.setVisibility(visibility ? GONE : VISIBLE);
        operate_share_click.setMinimumWidth(visibility ? 0 : DimenUtil.dpToPx(42.0f));
    }

    public void reset() {

    }

    public void setInteractive(boolean interactive) {

    }

    /**************************************************************
     *************** 夸夸表态相关处理
     **************************************************************/
    //夸夸表态相关处理
    private void onExpressClicked(final LottieAnimationView view, final int type) {
        if (!CertifyChecker.checkPhoneBind((FragmentActivity) getContext(), sourceId, 12)) {
            return;
        }

        if (view.isAnimating()) {
            return;
        }

        if (laughIcon != view) {
            resetExpressAnim(laughIcon);
        }

        if (energyIcon != view) {
            resetExpressAnim(energyIcon);
        }

        if (likeIcon != view) {
            resetExpressAnim(likeIcon);
        }

        // Selected is set only by the end listener or refreshExpressState, so toCancel is true
        // once this expression has finished playing or was already stored on the post.
        boolean toCancel = view.isSelected();
        if (!toCancel) {
            // Without a loaded composition nothing plays, but the attitude is still sent below.
            if (view.getComposition() != null) {
                view.playAnimation();
            }
        } else {
            view.setProgress(0.0f);
            view.setSelected(false);
        }

        if (!toCancel) {
            // The toast shows only when an expression is being sent, never when one is taken back.
            ToastUtil.show(ExpressionPanel.getExpressionText(type));
        }

        sendAttitude(toCancel ? 0 : type);
    }

    /**
     * Views without a composition are skipped, so a view that is still loading is left untouched.
     */
    private void resetExpressAnim(LottieAnimationView view) {
        if (view.getComposition() != null) {
            view.cancelAnimation();
            view.setSelected(false);
            view.setProgress(0.0f);
        }
    }

    /**
     * Clears the loading guard for the view passed in. The three views are distinct, so at most
     * one flag changes even though the last check is a separate if.
     */
    private void clearAnimLoading(LottieAnimationView view) {
        if (view == laughIcon) {
            laughAnimLoading = false;
        } else if (view == energyIcon) {
            energyAnimLoading = false;
        }

        if (view == likeIcon) {
            likeAnimLoading = false;
        }
    }
}
