/*
 * Draws a numeric or short-text badge whose background shape follows the text length: one
 * character gets a circle with a glow and a stroke, and longer text gets a rounded-rect pill.
 * Fields set in the constructor (border width and color, inset, extra padding, background color)
 * are read by the inner drawables when they are built in updateBackground. That rebuild happens on
 * every size change, on setBackgroundColor and through it on skin changes. A separate highlight
 * mode turns the view into an 8dp dot with no text until non-blank text or clearHighLightMode
 * restores wrap_content sizing.
 */
package cn.galbelor.zuiyouLite.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import skin.core.view.SkinAware;

import cn.galbelor.zuiyouLite.R;

public class BadgeTextView extends AppCompatTextView implements SkinAware {

    private boolean isHighLight;
    private int backgroundColor;
    private int badgeWidth;
    private int badgeHeight;

    private int borderColor;
    private int borderInset;
    private float borderWidth;
    private int extraPadding;

    private theme.core.widget.helper.SkinViewHelper skinHelper;

    public BadgeTextView(Context context) {
        this(context, null);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // These must be set before applyAttributes, which uses borderInset to compute the padding.
        borderColor = skin.base.res.core.SkinManager.getInstance().getColor(R.color.bg_badge_view_border);
        borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
        // The inset is the 1dp border truncated to whole pixels, for example 2.75 becomes 2.
        borderInset = (int) borderWidth;

        skinHelper = new theme.core.widget.helper.SkinViewHelper(this);
        skinHelper.loadFromAttributes(attrs, defStyle);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        float textSize = getTextSize();
        // The expression is three quarters of the text size, and half of that becomes
        // extraPadding. For a 36px text size, 27 / 2 gives 13, and with a 3px inset the horizontal
        // padding is 6 + 13 = 19 and the vertical padding is 3.
        float abs = Math.abs(textSize - textSize / 4 * 1f);
        extraPadding = (int) (abs / 2);
        int padding = borderInset * 2 + extraPadding;
        setPadding(padding, borderInset, padding, borderInset);

        // The attribute is read only while no color is stored. Its fallback is the skin's
        // red-circle color.
        if (backgroundColor == 0) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BadgeTextView);
            backgroundColor = typedArray.getColor(0,
                    skin.base.res.core.SkinManager.getInstance().getColor(R.color.bg_red_circle_t_solid));
            typedArray.recycle();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Blank or whitespace-only text does not leave highlight mode. This includes the empty
        // string that setHighLightMode itself sets, so entering the mode does not undo it.
        if (text == null) {
            text = "";
        } else {
            text = text.toString().trim();
        }

        if (isHighLight && !"".equals(text)) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(lp);
            isHighLight = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // One inset is taken off each dimension before the background is sized.
        updateBackground(w - borderInset, h - borderInset);
    }

    private void updateBackground(final int w, final int h) {

        // Zero sizes, as before the first layout, leave the background untouched.
        if (w <= 0 || h <= 0) {
            return;
        }

        badgeWidth = w;
        badgeHeight = h;

        CharSequence text = getText();
        if (text == null) return;

        // Empty text matches neither branch, so the previous background stays in place.
        if (1 == text.length()) {
            //数字为1位
            int circleSize = Math.max(w, h) - 2 * borderInset;
            ShapeDrawable backgroundDrawable = new ShapeDrawable(new BadgeCircleShape(
                    borderInset, circleSize));
            // The layer takes the drawable's paint, so the badge is rendered into a software layer
            // with that paint.
            ViewCompat.setLayerType(this,
                    ViewCompat.LAYER_TYPE_SOFTWARE, backgroundDrawable.getPaint());

            backgroundDrawable.getPaint().setColor(backgroundColor);

            ViewCompat.setBackground(this, backgroundDrawable);
        } else if (text.length() > 1) {
            //数字大于1位
            BadgeBorderDrawable backgroundDrawable = new BadgeBorderDrawable();
            backgroundDrawable.getFillPaint().setColor(backgroundColor);
            ViewCompat.setLayerType(this,
                    ViewCompat.LAYER_TYPE_SOFTWARE, backgroundDrawable.getFillPaint());

            ViewCompat.setBackground(this, backgroundDrawable);
        }
    }

    public void setBadgeCount(String text) {
        applyBadgeCount(text, false);
    }

    public void applyBadgeCount(String text, boolean hideView) {
        // A string that does not parse leaves -1, and the call does nothing. A literal "-1" is
        // ignored the same way.
        int count = -1;
        try {
            count = Integer.parseInt(text);
        } catch (Exception e) {
        }
        if (count != -1)
            applyBadgeCount(count, hideView);
    }

    public void setBadgeCount(int count) {
        applyBadgeCount(count, true);
    }

    /**
     * Counts from 1 to 99 show as digits, and anything above shows "99+", so 150 becomes "99+".
     * Zero or negative counts show "0", and the view hides only when hideView is set: the int
     * setter hides, the String setter does not.
     */
    public void applyBadgeCount(int count, boolean hideView) {
        StringBuilder sb = new StringBuilder();
        if (count > 0 && count <= 99) {
            setText(sb.append(count).toString());
            setVisibility(VISIBLE);
        } else if (count > 99) {
            setText(sb.append("99+").toString());
            setVisibility(VISIBLE);
        } else if (count <= 0) {
            setText(sb.append("0").toString());
            if (hideView) {
                setVisibility(View.GONE);
            } else {
                setVisibility(VISIBLE);
            }
        }
    }

    public void setBadgeText(String text) {
        // Null or empty text hides the badge but keeps the old text.
        if (TextUtils.isEmpty(text)) {
            setVisibility(View.GONE);
        } else {
            setText(text);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves the highlight dot as new text does: the size goes back to wrap_content.
     */
    public void clearHighLightMode() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(lp);
        isHighLight = false;
    }

    /**
     * Enters highlight mode. showMsg only controls the margins, which need FrameLayout params.
     */
    public void setHighLightMode(boolean showMsg) {
        isHighLight = true;
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The dot is a fixed 8dp square. Width and height share one value, so the oval is a
        // circle.
        lp.width = dpToPx(getContext(), 8);
        lp.height = lp.width;
        if (showMsg && lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) (lp);
            params.topMargin = dpToPx(getContext(), 8);
            params.rightMargin = dpToPx(getContext(), 8);
        }
        setLayoutParams(lp);

        // The dot background replaces the circle or pill, and is built directly rather than
        // through updateBackground.
        ShapeDrawable backgroundDrawable = new ShapeDrawable(new OvalShape());
        ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, backgroundDrawable.getPaint());
        backgroundDrawable.getPaint().setColor(backgroundColor);
        backgroundDrawable.getPaint().setAntiAlias(true);

        ViewCompat.setBackground(this, backgroundDrawable);

        setText("");
        setVisibility(View.VISIBLE);
    }

    @Override
    public void setBackgroundColor(int color) {
        // super.setBackgroundColor is never called. The color only feeds the custom drawables
        // rebuilt here from the current full size.
        backgroundColor = color;
        updateBackground(getWidth(), getHeight());
    }

    public static int dpToPx(Context context, float dp) {
        final float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            // Without resources, a density of 1 is assumed. The +0.5 rounds to the nearest pixel,
            // so 8dp at density 2.75 gives 22.5, which truncates to 22.
            return (int) (dp + 0.5f);
        }

        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onSkinChanged() {
        // borderColor is refreshed first because the drawables built by setBackgroundColor copy it
        // in their constructors.
        borderColor = skin.base.res.core.SkinManager.getInstance().getColor(R.color.bg_badge_view_border);
        setBackgroundColor(skin.base.res.core.SkinManager.getInstance().getColor(R.color.bg_red_circle_t_solid));
        if (skinHelper != null) {
            skinHelper.applySkin();
        }
    }

    private class BadgeCircleShape extends OvalShape {

        private Paint glowPaint;
        private Paint strokePaint;
        private int circleSize;

        public BadgeCircleShape(int glowRadius, int circleSize) {
            glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(borderWidth);
            strokePaint.setColor(borderColor);

            // This writes the outer field. updateBackground passes borderInset itself, so its
            // value does not change.
            borderInset = glowRadius;
            this.circleSize = circleSize;

            // With a zero inset the glow paint has no shader, so only the stroke and the solid
            // fill are visible.
            if (borderInset > 0) {
                glowPaint.setShader(new RadialGradient(this.circleSize / 2,
                        this.circleSize / 2, borderInset, new int[]{0x55000000, Color.TRANSPARENT},
                        null, Shader.TileMode.CLAMP));
            }
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            // The circle is centered on the whole view, not on the drawable bounds.
            int viewWidth = BadgeTextView.this.getWidth();
            int viewHeight = BadgeTextView.this.getHeight();
            // For example, with a circle 24 across, a 3px inset and a 3px stroke, the glow and
            // stroke radius is 12 + (3 - 1.5) = 13.5 around a solid disc of radius 12.
            float cx = viewWidth / 2f;
            float cy = viewHeight / 2f;

            float strokeWidth = strokePaint.getStrokeWidth();

            //Glow
            canvas.drawCircle(cx, cy, circleSize / 2 + (borderInset - strokeWidth / 2f), glowPaint);
            //stroke
            canvas.drawCircle(cx, cy, circleSize / 2 + (borderInset - strokeWidth / 2f), strokePaint);

            //Solid
            canvas.drawCircle(cx, cy, circleSize / 2, paint);
        }

    }

    class BadgeBorderDrawable extends Drawable {

        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public Paint getFillPaint() {
            return fillPaint;
        }

        private RectF bounds;

        private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public BadgeBorderDrawable() {
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(borderWidth);
            strokePaint.setColor(borderColor);
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);

            // Half of extraPadding is cut from each side, and the top and bottom lose one inset
            // each, plus one more pixel at the top.
            int padding = extraPadding / 2;

            if (bounds == null) {
                bounds = new RectF(left + padding, top + borderInset + 1,
                        right - padding, bottom - borderInset);
            } else {
                bounds.set(left + padding, top + borderInset + 1,
                        right - padding, bottom - borderInset);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // The corner radius equals the rect's height, which rounds both ends into a pill. draw
            // relies on setBounds having created bounds first.
            float rounded = bounds.height();
            canvas.drawRoundRect(bounds, rounded, rounded, fillPaint);
            canvas.drawRoundRect(bounds, rounded, rounded, strokePaint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter reach only the fill. The stroke keeps its own color.
            fillPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            fillPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSPARENT;
        }
    }
}
