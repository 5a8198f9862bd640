/*
 * Inflates a hint bubble whose text comes from LikeHintManager and plays a fixed sequence. The
 * bubble slides down 48 pixels and fades in over 300 ms, then holds for 700 ms and fades out over
 * 200 ms. Nothing here removes the view after it fades; it stays attached until whoever added it
 * removes it.
 */
package cn.galbelor.zuiyouLite.widget.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.LikeHintManager;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * 点赞提醒弹窗
 */

public class LikeHintView extends FrameLayout {

    private View rootView;

    public LikeHintView(@NonNull Context context) {
        this(context, null);
    }

    public LikeHintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeHintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_like_hint_view, this);
        rootView = findViewById(R.id.like_hint_root);
        TextView likeHint = (TextView) findViewById(R.id.click_like_hint);
        // A new hint text is requested each time a view is constructed.
        likeHint.setText(LikeHintManager.getInstance().nextLikeText());
    }

    void animateIn() {
        if (rootView == null) {
            return;
        }
        // The offsets are raw pixels, not dp: the bubble starts 48 px above its resting place and
        // ends at 0.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(rootView, "translationY", -48, 0);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 0, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateAnimator, alphaAnimator);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Chaining from the end of the entry animation makes the whole run about 300 + 700
                // + 200 = 1200 ms.
                animateOut();
            }
        });
        animatorSet.start();
    }

    private void animateOut() {
        if (rootView == null) {
            return;
        }
        final ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "alpha", 1f, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        // Delays the fade-out by 700 ms and runs it on the main thread, where the animator is
        // started.
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                animator.start();
            }
        }, 700, TimeUnit.MILLISECONDS);
    }
}
