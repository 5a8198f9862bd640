/*
 * A self-hiding hint strip that inflates its layout into itself and, each time it is attached to a
 * window, slides up from 122 px below its resting place, bounces three times, then sets itself
 * GONE. One ObjectAnimator, built once during construction, drives the view's own translationY,
 * and its end listener does the hiding.
 */
package cn.galbelor.zuiyouLite.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.galbelor.zuiyouLite.R;

public class GuideBottomAnimHint extends FrameLayout {
    private ImageView hintImage;
    private ObjectAnimator translateAnimator;

    public GuideBottomAnimHint(Context context) {
        this(context, null);
    }

    public GuideBottomAnimHint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideBottomAnimHint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_anim_hint, this);
        this.hintImage = (ImageView) findViewById(R.id.anim_hint_img);
        // Seven evenly spaced keyframes over 3000 ms give 500 ms per segment: 122 to -48 px, back
        // to 0, repeated, ending at rest at 0.
        this.translateAnimator = ObjectAnimator.ofFloat(this, "translationY", 122.0f, -48.0f, 0.0f, -48.0f, 0.0f, -48.0f, 0.0f);
        this.translateAnimator.setInterpolator(new LinearInterpolator());
        this.translateAnimator.setDuration(3000L);
        // Hide the hint once the bounce has finished
        this.translateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                GuideBottomAnimHint.this.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This runs on every attach, so re-adding the view replays the bounce, but the end
        // listener leaves it GONE and nothing in this class makes it visible again.
        this.translateAnimator.start();
    }

    public void setImageResource(int resId) {
        // Returns silently if the inflated layout had no anim_hint_img view, since findViewById
        // then gave null.
        if (this.hintImage == null) {
            return;
        }
        this.hintImage.setImageResource(resId);
    }
}
