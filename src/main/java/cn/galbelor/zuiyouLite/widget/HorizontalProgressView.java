/*
 * Draws a progress bar as a rectangle filled from the left edge. Its colour is picked once at
 * construction from day or night mode, so a later mode change does not recolour an existing view.
 */
package cn.galbelor.zuiyouLite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import skin.core.ThemeManager;

public class HorizontalProgressView extends View {

    private float progress = 0f;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalProgressView(Context context) {
        this(context, null);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        //颜色
        if (ThemeManager.getInstance().isDayMode()) {
            paint.setColor(Color.parseColor("#77A2F8"));
        } else {
            paint.setColor(Color.parseColor("#3F5277"));
        }
    }

    public void setProgress(int progress) {
        // Input is a percentage: 45 becomes 0.45, which on a 300px-wide view draws the bar to
        // x=135. Values are not clamped to 0..100.
        this.progress = progress / 100f;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero or negative progress draws nothing, leaving only the view's background.
        if (progress > 0) {
            canvas.drawRect(0, 0, Math.round(progress * getWidth()), this.getHeight(), paint);
        }
    }
}
