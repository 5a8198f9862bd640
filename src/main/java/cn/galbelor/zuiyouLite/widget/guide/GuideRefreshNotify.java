/*
 * A one-time pull-to-refresh hint: the first call to showIfFirstTime pops the image in, bounces it
 * and fades it out. The entrance AnimatorSet's end listener starts the bounce and posts message 0
 * to a Handler, whose handleMessage runs the fade. The animators are built once in init after the
 * layout is inflated and bound, which they need because they target the image view. A stored
 * preference flag makes later calls do nothing.
 */
package cn.galbelor.zuiyouLite.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;

public class GuideRefreshNotify extends RelativeLayout {
    private ObjectAnimator fadeAnimator;
    private Handler handler;
    private ImageView refreshImage;
    private AnimatorSet entranceAnimator;

    public GuideRefreshNotify(Context context) {
        super(context);
        init();
    }

    public GuideRefreshNotify(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideRefreshNotify(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_guide_refresh_notify, this);
        bindViews();
        setupAnimations();
    }

    @SuppressLint({"HandlerLeak"})
    private void bindViews() {
        this.refreshImage = (ImageView) findViewById(R.id.guide_refresh_image);
        // Handler() binds to the looper of the thread building the view; message 0 starts the fade
        // and any other message is ignored.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        GuideRefreshNotify.this.playFadeAnimation();
                        return;
                    default:
                        return;
                }
            }
        };
    }

    private void setupAnimations() {
        ObjectAnimator bounce = ObjectAnimator.ofFloat(this.refreshImage, "translationY", 0.0f, -20.0f, 0.0f);
        // A repeat count of 2 means three runs of 600 ms, 1800 ms in all, ending at rest.
        bounce.setRepeatCount(2);
        bounce.setDuration(600L);
        this.fadeAnimator = ObjectAnimator.ofFloat(this.refreshImage, "alpha", 1.0f, 0.0f);
        this.fadeAnimator.setDuration(600L);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.refreshImage, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.refreshImage, "scaleY", 0.0f, 1.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this.refreshImage, "alpha", 0.0f, 1.0f);
        this.entranceAnimator = new AnimatorSet();
        this.entranceAnimator.play(scaleX).with(scaleY).with(alpha);
        this.entranceAnimator.setDuration(600L);
        // After appearing, bounce and schedule the fade-out
        this.entranceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bounce.start();
                // The fade is due 3000 ms after the entrance ends, which is 1200 ms after the
                // bounce stops.
                GuideRefreshNotify.this.handler.sendEmptyMessageDelayed(0, 3000L);
            }
        });
    }

    public void showIfFirstTime() {
        // The flag defaults to true and is cleared right after starting, so the hint plays at most
        // once for this preference store.
        if (CacheConfig.getCommonPrefs().getBoolean("key_show_refresh_info", true)) {
            this.entranceAnimator.start();
            CacheConfig.getCommonPrefs().edit().putBoolean("key_show_refresh_info", false).apply();
        }
    }

    /**
     * Leaves the image at alpha 0; visibility and layout are unchanged, so it still takes up its
     * space.
     */
    public void playFadeAnimation() {
        this.fadeAnimator.start();
    }
}
