/*
 * Draws a rounded track and a knob whose place follows knobPosition, 0 at the left and 1 at the
 * right. setNightMode sets the state at once and either jumps knobPosition to its end or animates
 * it there over 200 ms. A click goes through the same call with animation, then reports the new
 * state to the listener. Only nightMode picks the track colour, so the colour changes at once
 * while the knob is still sliding.
 */
package cn.galbelor.zuiyouLite.widget.skin;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.galbelor.zuiyouLite.R;

/**
 * The day/night toggle: a track with a knob, left for day and right for night. A tap flips it and
 * tells the listener.
 */
public class DayNightSwitch extends View implements View.OnClickListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean nightMode;
    /**
     * Fraction of the knob's travel, 0 for day and 1 for night; it sits in between only while
     * animating.
     */
    private float knobPosition;
    private SkinSwitchListener listener;
    private ValueAnimator animator;

    public DayNightSwitch(Context context) {
        this(context, null);
    }

    public DayNightSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setListener(SkinSwitchListener listener) {
        this.listener = listener;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    /**
     * Sets the state without telling the listener; animate slides the knob.
     */
    public void setNightMode(boolean nightMode, boolean animate) {
        this.nightMode = nightMode;
        float target = nightMode ? 1f : 0f;
        if (animator != null) {
            // Stops a slide that is still running, so its updates cannot overwrite the new target.
            animator.cancel();
        }
        if (!animate) {
            knobPosition = target;
            invalidate();
            return;
        }
        // Starts from wherever the knob is now, so a second tap during a slide reverses it
        // smoothly.
        animator = ValueAnimator.ofFloat(knobPosition, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                knobPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void onClick(View v) {
        // The state flips before the listener runs, so onSwitched gets the new value.
        setNightMode(!nightMode, true);
        if (listener != null) {
            listener.onSwitched(nightMode);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Padding larger than the view leaves nothing to draw.
        if (height <= 0 || width <= 0) {
            return;
        }
        // Half the inner height makes the track ends fully round.
        float radius = height / 2;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        paint.setColor(ContextCompat.getColor(getContext(), nightMode ? R.color.widget_switch_track_night_on : R.color.widget_switch_track_day));
        canvas.drawRoundRect(track, radius, radius, paint);
        float knobRadius = radius * 0.8f;
        // The knob centre moves from one radius in at the left to one radius in at the right:
        // width 100 and height 40 give radius 20, so cx runs from left+20 to left+80.
        float cx = track.left + radius + (width - 2 * radius) * knobPosition;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.widget_switch_knob));
        canvas.drawCircle(cx, track.centerY(), knobRadius, paint);
    }
}
