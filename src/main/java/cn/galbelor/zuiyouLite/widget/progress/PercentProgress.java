/*
 * Draws a progress ring as an arc on a stroke-only paint, sweeping clockwise from the top by a
 * clamped fraction; each setter invalidates, so the next onDraw reads the new values.
 */
package cn.galbelor.zuiyouLite.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the percent (0..1).
 */
public class PercentProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;
    private int ringWidth;

    public PercentProgress(Context context) {
        this(context, null);
    }

    public PercentProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The default ring width is 3 dp turned into pixels and truncated: at density 2.75 that is
        // 8.25, so 8 px.
        ringWidth = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public void setPercent(float percent) {
        // Clamped to 0..1, so 1.5 draws a full circle and -0.2 draws nothing.
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    public void setRingWidth(int ringWidth) {
        this.ringWidth = ringWidth;
        invalidate();
    }

    public void setRingColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = ringWidth / 2f;
        // The stroke is centred on the oval's edge, so insetting by half the width keeps it inside
        // the view: a 100 px view with width 8 gives an oval from 4 to 96.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStrokeWidth(ringWidth);
        // Angle -90 is the top; a percent of 0.25 sweeps 90 degrees clockwise, and useCenter false
        // draws only the arc, not a wedge.
        canvas.drawArc(oval, -90, 360 * percent, false, paint);
    }
}
