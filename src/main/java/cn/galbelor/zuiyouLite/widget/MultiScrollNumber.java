/*
 * A text view that animates from 0 up to the number passed to setNumber, over 30 times the
 * velocity in milliseconds; whole numbers show without decimals, others with one decimal.
 */
package cn.galbelor.zuiyouLite.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * A number that counts up to its value; the velocity is the milliseconds per counted step.
 */
public class MultiScrollNumber extends AppCompatTextView {

    private static final int STEPS = 30;

    private int velocity = 15;
    private ValueAnimator animator;

    public MultiScrollNumber(Context context) {
        super(context);
    }

    public MultiScrollNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollVelocity(int velocity) {
        this.velocity = velocity;
    }

    public void setNumber(final double number) {
        if (animator != null) {
            animator.cancel();
        }
        final boolean whole = number == Math.floor(number);
        animator = ValueAnimator.ofFloat(0f, (float) number);
        // Default 15 ms times 30 steps gives 450 ms, whatever the size of the number.
        animator.setDuration((long) velocity * STEPS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The last frame shows the exact double, since the float animated value may not
                // equal it.
                float value = animation.getAnimatedFraction() >= 1f ? (float) number : (float) animation.getAnimatedValue();
                // The float is truncated by the long cast, and non-whole numbers use a US locale
                // so the decimal mark is a dot, e.g. 3.14 shows as "3.1".
                setText(whole ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value));
            }
        });
        animator.start();
    }
}
