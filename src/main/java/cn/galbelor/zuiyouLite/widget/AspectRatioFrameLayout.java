package cn.galbelor.zuiyouLite.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.galbelor.zuiyouLite.R;

/**
 * A {@link FrameLayout} that resizes itself to match a specified aspect ratio.
 */
public final class AspectRatioFrameLayout extends FrameLayout {

    /**
     * Resize mode: 1 keeps the width, 2 keeps the height, 3 disables resizing, 4 zooms,
     * any other value fits the ratio inside the measured size.
     */
    private int resizeMode;
    /**
     * The width / height aspect ratio to maintain.
     */
    private float aspectRatio;

    /**
     * Passes null attrs, so resizeMode stays 0 and the default fit branch applies.
     */
    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        resizeMode = 0;

        if (attrs != null) {
            Resources.Theme theme = context.getTheme();
            TypedArray styledAttributes =
                    theme.obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout, 0, 0);

            try {
                // Index 0 of the AspectRatioFrameLayout styleable; an absent attribute gives 0.
                resizeMode =
                        styledAttributes.getInt(0, 0);
            } finally {
                styledAttributes.recycle();
            }
        }
    }

    /**
     * Set the aspect ratio that this {@link AspectRatioFrameLayout} should maintain.
     *
     * @param widthHeightRatio The width to height ratio.
     */
    public void setAspectRatio(float widthHeightRatio) {
        // aspectRatio starts at 0, which disables resizing in onMeasure until a positive ratio is
        // set; an equal value skips the relayout.
        if (this.aspectRatio != widthHeightRatio) {
            this.aspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    /**
     * @return the current resize mode
     */
    public int getResizeMode() {
        return resizeMode;
    }

    /**
     * Sets resize mode
     *
     * @param resizeMode the new resize mode
     */
    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A ratio at or below 0, or mode 3, keeps the size from the first super.onMeasure.
        if (resizeMode != 3 && !(aspectRatio <= 0)) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            float viewAspectRatio = (float) width / height;
            // Positive means the wanted shape is wider than the measured one. For a ratio of 16/9
            // in 1000x1000, it is 1.778 / 1.0 - 1 = 0.778.
            float aspectDeformation = aspectRatio / viewAspectRatio - 1;
            // A mismatch of 1% or less is accepted as is.
            if (Math.abs(aspectDeformation) <= 0.01f) {
                // We're within the allowed tolerance.
                return;
            }

            switch (resizeMode) {
                case 1:
                    // keep the width
                    height = (int) (width / aspectRatio);
                    break;
                case 2:
                    // keep the height
                    width = (int) (height * aspectRatio);
                    break;
                // Fit: shrinks one side so the ratio fits inside. 1000x1000 at 16/9 becomes
                // 1000x562.
                default:
                    if (aspectDeformation > 0) {
                        height = (int) (width / aspectRatio);
                    } else {
                        width = (int) (height * aspectRatio);
                    }
                    break;
                // Zoom grows the other side instead. 1000x1000 at 16/9 becomes 1777x1000, larger
                // than the measured bounds.
                case 4:
                    // zoom
                    if (aspectDeformation > 0) {
                        width = (int) (height * aspectRatio);
                    } else {
                        height = (int) (width / aspectRatio);
                    }
                    break;
            }
            // Measures again with EXACTLY specs so the children are laid out at the corrected
            // size.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
