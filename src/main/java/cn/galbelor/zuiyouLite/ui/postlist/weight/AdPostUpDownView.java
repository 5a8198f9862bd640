/*
 * Up/down vote control for ad posts. It inflates a layout, caches two Lottie views and two count
 * labels, and loads an up and a down animation from assets off the main thread. The night-theme
 * assets are used when night mode is on, and static mipmap icons are used if loading fails. Both
 * click handlers toggle the one shared voteState (1, -1 or 0). Each click resets the opposite
 * side, flips its own side, redraws the labels and reports the new state. setCounts binds data: it
 * stores the base counts and state, then redraws labels and icons. Displayed counts add one to the
 * voted side, so base counts are taken as excluding the current vote.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.core.ThemeManager;

import skin.base.res.core.SkinManager;

import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.solvevio.components.log.Logger;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AdPostUpDownView extends LinearLayout implements View.OnClickListener {

    private OnStateChangeListener listener;
    private LottieAnimationView downAnim;
    private LottieAnimationView upAnim;
    private TextView downText;
    private TextView upText;
    /**
     * Base up count from setCounts; refreshCounts shows it plus one while voteState is 1.
     */
    private int upCount;

    private int downCount;
    // 1 = voted up, -1 = voted down, 0 = no vote
    private int voteState;

    /**
     * Set true only when a composition arrives. Clicks and refreshProgress read these flags to
     * choose between driving the animation and swapping static icons.
     */
    private boolean downLoaded;
    private boolean upLoaded;
    /**
     * Read once at construction; getIconRes picks the _n icon set from it.
     */
    private boolean nightMode;

    public AdPostUpDownView(Context context) {
        super(context);
        initView();
    }

    public AdPostUpDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdPostUpDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * bindViews must run first: it assigns the views and nightMode that the load callbacks,
     * getIconRes and the click handlers use.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_up_down_t, this);
        bindViews();
        loadAnimations();
        bindClickListeners();
    }

    private void bindViews() {
        downAnim = findViewById(R.id.ad_operate_down_anim);
        upAnim = findViewById(R.id.ad_operate_up_anim);

        downText = findViewById(R.id.ad_operate_down_text);
        upText = findViewById(R.id.ad_operate_up_text);
        downAnim.useHardwareAcceleration(true);
        upAnim.useHardwareAcceleration(true);
        // When a played animation finishes, the labels are redrawn from the current state. The
        // click handler has already redrawn them, so this repeats that redraw with whatever state
        // holds at the end.
        downAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                refreshCounts();
            }
        });
        upAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                refreshCounts();
            }
        });
        nightMode = ThemeManager.getInstance().isNightMode();
    }

    // Loads the Lottie compositions off the main thread; falls back to static icons on failure
    private void loadAnimations() {
        // The asset is parsed synchronously on the io scheduler, and results are delivered on the
        // main thread because the callbacks touch views. With night mode on,
        // anim_click_down_night.json is read here.
        Observable.unsafeCreate(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                Subscriber subscriber = (Subscriber) o;
                LottieComposition composition = null;
                try {
                    composition = LottieComposition.Factory.fromInputStreamSync(
                            getContext().getAssets().open(
                                    ThemeManager.getInstance().isNightMode() ? "anim_click_down_night.json" : "anim_click_down.json"
                            ),
                            true
                    );
                    subscriber.onNext(composition);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Fallback: a static icon chosen by the current state. voteState -1 shows
                        // the down-pressed icon (4); anything else shows down-normal (3).
                        if (downAnim != null) {
                            downAnim.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            downAnim.setImageResource(voteState != -1 ? getIconRes(3) : getIconRes(4));
                        }
                        downLoaded = false;
                        Logger.e(e);
                    }

                    @Override
                    public void onNext(Object o) {
                        showComposition((LottieComposition) o);
                    }

                    public void showComposition(LottieComposition composition) {
                        if (downAnim != null && composition != null) {
                            downAnim.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            downAnim.setComposition(composition);
                            // Starting at progress 1 shows the end frame. So a -1 state set by
                            // setCounts before loading finished still appears as voted.
                            downAnim.setProgress(voteState != -1 ? 0f : 1.0f);
                        }
                        downLoaded = composition != null;
                    }
                });

        Observable.unsafeCreate(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                Subscriber subscriber = (Subscriber) o;
                LottieComposition composition = null;
                try {
                    composition = LottieComposition.Factory.fromInputStreamSync(
                            getContext().getAssets().open(
                                    ThemeManager.getInstance().isNightMode() ? "anim_click_up_night.json" : "anim_click_up.json"
                            ),
                            true
                    );
                    subscriber.onNext(composition);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (upAnim != null) {
                            upAnim.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            upAnim.setImageResource(voteState != 1 ? getIconRes(1) : getIconRes(2));
                        }
                        upLoaded = false;
                        Logger.e(e);
                    }

                    @Override
                    public void onNext(Object o) {
                        showComposition((LottieComposition) o);
                    }

                    public void showComposition(LottieComposition composition) {
                        if (upAnim != null && composition != null) {
                            upAnim.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            upAnim.setComposition(composition);
                            upAnim.setProgress(voteState != 1 ? 0f : 1.0f);
                        }
                        upLoaded = composition != null;
                    }
                });
    }

    private void bindClickListeners() {
        this.findViewById(R.id.ad_operate_down_click).setOnClickListener(this);
        this.findViewById(R.id.ad_operate_up_click).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks are routed by view id; any other id does nothing.
        switch (view.getId()) {
            case R.id.ad_operate_down_click:
                handleDownClick();
                break;
            case R.id.ad_operate_up_click:
                handleUpClick();
                break;
        }
    }

    /**
     * Up click: the down side is reset first, then up is toggled. Trace with both animations
     * loaded and voteState -1: down goes to progress 0, up plays, and voteState becomes 1. The
     * labels then show downCount and upCount+1. A second click sets up to progress 0 and voteState
     * to 0.
     */
    private void handleUpClick() {
        if (downAnim != null) {
            if (downLoaded) {
                downAnim.setProgress(0f);
                downAnim.cancelAnimation();
            } else {
                downAnim.setImageResource(getIconRes(3));
            }
        }
        if (upAnim != null) {
            if (upLoaded) {
                // Cancelling first stops any playback still running from an earlier click before
                // progress is set or playback restarts.
                upAnim.cancelAnimation();
                if (voteState == 1) {
                    upAnim.setProgress(0f);
                    voteState = 0;
                } else {
                    upAnim.playAnimation();
                    voteState = 1;
                }
            } else {
                // The icon is chosen from the state before the toggle. Voted (1) switches to
                // normal and anything else switches to pressed, which matches the state set on the
                // next line.
                upAnim.setImageResource(voteState == 1 ? getIconRes(1) : getIconRes(2));
                voteState = voteState == 1 ? 0 : 1;
            }
        }
        refreshCounts();
        if (listener != null) listener.onStateChanged(voteState);
    }

    /**
     * Mirror of handleUpClick: the up side is reset, then down toggles between -1 and 0. From
     * state 1, one down click gives -1, with the up animation at progress 0 and the down animation
     * playing.
     */
    private void handleDownClick() {
        if (upAnim != null) {
            if (upLoaded) {
                upAnim.cancelAnimation();
                upAnim.setProgress(0f);
            } else {
                upAnim.setImageResource(getIconRes(1));
            }
        }
        if (downAnim != null) {
            if (downLoaded) {
                downAnim.cancelAnimation();
                if (voteState == -1) {
                    downAnim.setProgress(0f);
                    voteState = 0;
                } else {
                    downAnim.playAnimation();
                    voteState = -1;
                }
            } else {
                // Chosen from the pre-toggle state: -1 becomes the down-normal icon, and any other
                // state becomes down-pressed as voteState turns -1.
                downAnim.setImageResource(voteState == -1 ? getIconRes(3) : getIconRes(4));
                voteState = voteState == -1 ? 0 : -1;
            }
        }
        refreshCounts();
        if (listener != null) listener.onStateChanged(voteState);
    }

    /**
     * Binding entry point. State values other than 1 and -1 behave like 0 in every branch.
     */
    public void setCounts(int upCount, int downCount, int voteState) {
        this.voteState = voteState;
        this.upCount = upCount;
        this.downCount = downCount;
        refreshCounts();
        refreshProgress();
    }

    private void refreshCounts() {
        // Example: upCount 9 with voteState 1 shows formatCount(10). upCount 0 with voteState 0
        // gives 0, which is at most 0, so the fixed label is shown instead of a number.
        int newUpCount = upCount + (voteState == 1 ? 1 : 0);
        int newDownCount = downCount + (voteState == -1 ? 1 : 0);
        downText.setTextColor(voteState == -1 ? SkinManager.getInstance().getColor(R.color.text_laud_tread_check) : SkinManager.getInstance().getColor(R.color.CT_5));
        upText.setTextColor(voteState == 1 ? SkinManager.getInstance().getColor(R.color.text_laud_tread_check) : SkinManager.getInstance().getColor(R.color.CT_5));
        downText.setText(String.valueOf(newDownCount <= 0 ? "踩" : DimenUtil.formatCount((long) newDownCount)));
        upText.setText(String.valueOf(newUpCount <= 0 ? "赞" : DimenUtil.formatCount((long) newUpCount)));
    }

    /**
     * Each side shows the animation's end or start frame once loaded, otherwise the pressed or
     * normal static icon. Before loading finishes the flags are false, so static icons are set;
     * the load callback later replaces them with the composition.
     */
    private void refreshProgress() {
        if (upAnim != null && upAnim.getComposition() != null) {
            upAnim.setProgress(voteState != 1 ? 0f : 1.0f);
        }
        if (downAnim != null && downAnim.getComposition() != null) {
            downAnim.setProgress(voteState != -1 ? 0f : 1.0f);
        }
        if (upAnim != null) {
            if (upAnim.getComposition() != null && upLoaded) {
                upAnim.setProgress(voteState != 1 ? 0f : 1.0f);
            } else {
                upAnim.setImageResource(voteState == 1 ? getIconRes(2) : getIconRes(1));
            }
        }
        if (downAnim != null) {
            if (downAnim.getComposition() != null && downLoaded) {
                downAnim.setProgress(voteState != -1 ? 0f : 1.0f);
            } else {
                downAnim.setImageResource(voteState == -1 ? getIconRes(4) : getIconRes(3));
            }
        }
    }

    // 1 = up normal, 2 = up pressed, 3 = down normal, 4 = down pressed
    private int getIconRes(int status) {
        switch (status) {
            case 1:
                return nightMode ? R.mipmap.icon_up_normal_n : R.mipmap.icon_up_normal;
            case 2:
                return nightMode ? R.mipmap.icon_up_press_n : R.mipmap.icon_up_press;
            case 3:
                return nightMode ? R.mipmap.icon_down_normal_n : R.mipmap.icon_down_normal;
            case 4:
                return nightMode ? R.mipmap.icon_down_press_n : R.mipmap.icon_down_press;
            default:
                return R.mipmap.icon_up_normal;
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnAdPostUpDownView(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives voteState after a click: 1 for up, -1 for down, 0 for none.
     */
    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }
}
