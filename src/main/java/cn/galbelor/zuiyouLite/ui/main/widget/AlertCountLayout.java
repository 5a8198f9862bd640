/*
 * A bottom banner that shows like, review and message counts: showCounts fills three labels, fades
 * the whole layout in while scaling its content up from zero, and schedules hide() 5000 ms later
 * on the main thread. hide() plays the alpha_out animation, guarded by the hiding flag, and the
 * animation's listener sets the layout GONE when it ends. Taps on the alert_count_click view are
 * forwarded to an optional OnCountClickListener.
 */
package cn.galbelor.zuiyouLite.ui.main.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * @Desc 红点提示
 */
public class AlertCountLayout extends LinearLayout {

    private TextView likeCountView;
    private TextView reviewCountView;
    private TextView msgCountView;

    private AnimatorSet showAnimator;
    private Animation hideAnimation;

    private View contentView;
    /**
     * True from the start of a hide animation until the next showCounts; it stops repeated hide()
     * calls, such as the timed hide after a manual one, from restarting the fade.
     */
    private boolean hiding;

    private OnCountClickListener countClickListener;

    public AlertCountLayout(Context context) {
        this(context, null);
    }

    public AlertCountLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlertCountLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * bindViews must run before initShowAnimator, because the scale animators target contentView,
     * which bindViews looks up.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_alert_count, this);
        bindViews();
        initShowAnimator();
        initHideAnimator();
        hiding = false;
    }

    private void bindViews() {
        likeCountView = findViewById(R.id.alert_count_like);
        reviewCountView = findViewById(R.id.alert_count_review);
        msgCountView = findViewById(R.id.alert_count_msg);
        contentView = findViewById(R.id.alert_count_content);
        findViewById(R.id.alert_count_click).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap is ignored.
                if (countClickListener != null) {
                    countClickListener.onCountClick();
                }
            }
        });
    }

    private void initShowAnimator() {
        // Alpha acts on this whole layout while the scale animators act only on contentView, so
        // the content grows from a point as it fades in; all three run together for 400 ms at a
        // constant rate.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(contentView, "scaleX", 0f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(contentView, "scaleY", 0f, 1f);
        showAnimator = new AnimatorSet();
        showAnimator.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
        showAnimator.setDuration(400);
        showAnimator.setInterpolator(new LinearInterpolator());
    }

    private void initHideAnimator() {
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
        hideAnimation.setDuration(400);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only after the fade finishes, so the layout keeps its space
                // while fading out.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 显示红点
     */
    public void showCounts(int likeCount, int reviewCount, int msgCount) {

        // A non-positive total, for example (0, 0, 0), hides the layout at once, with no animation
        // and no scheduled hide.
        if (likeCount + reviewCount + msgCount <= 0) {
            setVisibility(GONE);
            return;
        }

        if (likeCountView != null) {
            likeCountView.setVisibility(likeCount > 0 ? VISIBLE : GONE);
            // Counts above 99 are capped in the text: 120 shows "99+" and 7 shows "7"; a zero
            // count hides its label but still sets its text.
            likeCountView.setText(String.valueOf(likeCount > 99 ? "99+" : likeCount));
        }

        if (reviewCountView != null) {
            reviewCountView.setVisibility(reviewCount > 0 ? VISIBLE : GONE);
            reviewCountView.setText(String.valueOf(reviewCount > 99 ? "99+" : reviewCount));
        }

        if (msgCountView != null) {
            msgCountView.setVisibility(msgCount > 0 ? VISIBLE : GONE);
            msgCountView.setText(String.valueOf(msgCount > 99 ? "99+" : msgCount));
        }

        // Resetting hiding lets the scheduled hide run even after an earlier hide has played;
        // alpha starts at 0 so the layout is not drawn fully opaque before the animator's first
        // frame.
        setVisibility(VISIBLE);
        hiding = false;
        setAlpha(0f);

        if (showAnimator == null) {
            initShowAnimator();
        }
        showAnimator.start();

        // Each call schedules its own hide 5000 ms later, and earlier timers are not cancelled
        // here; calls at 0 s and 3 s both reach hide(), and the first of them fires at 5 s.
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                hide();
            }
        }, 5000, TimeUnit.MILLISECONDS);
    }

    public void hide() {
        if (hiding) return;

        if (hideAnimation == null) {
            initHideAnimator();
        }

        // hiding is set after the animation starts, so a second call before the fade ends returns
        // at the guard above.
        startAnimation(hideAnimation);
        hiding = true;
    }

    public void setCountClickListener(OnCountClickListener countClickListener) {
        this.countClickListener = countClickListener;
    }

    public interface OnCountClickListener {
        void onCountClick();
    }

}
