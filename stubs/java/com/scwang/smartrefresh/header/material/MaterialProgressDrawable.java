// Stand-in for SmartRefreshHeader 1.x (com.scwang.smartrefresh.header.material.MaterialProgressDrawable): a spinning
// arc in the scheme colours over an optional filled circle.
package com.scwang.smartrefresh.header.material;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Draws one arc, inset a quarter of the size, over an optional filled circle; start spins it once
 * a second and moves to the next scheme colour on each turn. The library's drawable grows and
 * shrinks its arc as it spins, but here the sweep stays as set: setProgress scales it to 0..270
 * degrees and start resets it to 270.
 */
public class MaterialProgressDrawable extends Drawable implements Animatable {

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] mColors = new int[]{0xff000000};
    private int mBackgroundColor;
    private float mRotation;
    private float mSweep = 270;
    private int mColorIndex;
    private ValueAnimator mAnimator;

    public MaterialProgressDrawable() {
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        invalidateSelf();
    }

    public void setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            mColors = colors;
            mColorIndex = 0;
            invalidateSelf();
        }
    }

    /** Shows a part of the arc while the header is pulled (0..1). */
    public void setProgress(float progress) {
        mSweep = Math.max(0, Math.min(1, progress)) * 270;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        if (mBackgroundColor != 0) {
            mBackgroundPaint.setColor(mBackgroundColor);
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), size / 2, mBackgroundPaint);
        }
        float stroke = size / 10;
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setColor(mColors[mColorIndex % mColors.length]);
        float inset = size / 4;
        RectF oval = new RectF(bounds.exactCenterX() - size / 2 + inset, bounds.exactCenterY() - size / 2 + inset,
                bounds.exactCenterX() + size / 2 - inset, bounds.exactCenterY() + size / 2 - inset);
        canvas.drawArc(oval, mRotation, mSweep, false, mArcPaint);
    }

    @Override
    public void start() {
        if (isRunning()) {
            return;
        }
        mSweep = 270;
        mAnimator = ValueAnimator.ofFloat(0, 360);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotation = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        mAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                mColorIndex++;
            }
        });
        mAnimator.start();
    }

    @Override
    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mRotation = 0;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        mArcPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mArcPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
