/*
 * Draws a horizontal vote bar whose ends are rounded with a radius of at most 5dp. The right end
 * and the middle are painted in the background color, then the left end cap and a rectangle whose
 * length grows with progress are painted over them in the progress color. setProgress stores the
 * values and requests a redraw. onMeasure records the size and caps the radius at half the height.
 * onDraw makes the bar a single color when progress is exactly 0 or 1.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.galbelor.base.util.DimenUtil;

public class VoteViewCore extends View {

    private int viewHeight;
    private int viewWidth;
    // 圆角矩形半径
    private int radius;
    private static final int CORNER_RADIUS_PX = DimenUtil.dpToPx(5.0F);

    private int progressColor;
    private int backgroundColor;
    private float progress;
    // Paint objects.
    private Paint progressPaint;
    private Paint backgroundPaint;

    public VoteViewCore(Context context) {
        this(context, null);
    }

    public VoteViewCore(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoteViewCore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The radius is the smaller of 5dp and half the height, so the corner arcs never overlap.
        // Example: height 20px and 5dp = 15px gives radius 10.
        radius = CORNER_RADIUS_PX > viewHeight / 2 ? viewHeight / 2 : CORNER_RADIUS_PX;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }


    @Override
    protected void onDraw(Canvas canvas) {

        // At 0 the left cap takes the background color, and at 1 the right cap takes the progress
        // color, so the bar shows one color. These writes last only until setProgress sets both
        // colors again.
        if (progress == 0) {
            progressColor = backgroundColor;
        } else if (progress == 1) {
            backgroundColor = progressColor;
        }

        drawBar(canvas);
        super.onDraw(canvas);
    }

    private void drawBar(Canvas canvas) {
        progressPaint.setColor(progressColor);
        backgroundPaint.setColor(backgroundColor);
        // Background pieces are drawn first: the middle, then the top-right and bottom-right
        // quarter pies with the strip between them.
        RectF rectF = new RectF(radius, 0, viewWidth - radius, viewHeight);
        canvas.drawRect(rectF, backgroundPaint);

        RectF rightTopRectF = new RectF(viewWidth - radius * 2, 0, viewWidth, radius * 2);
        canvas.drawArc(rightTopRectF, -90, 90, true, backgroundPaint);

        RectF centerRight = new RectF(viewWidth - radius, radius, viewWidth, viewHeight - radius);
        canvas.drawRect(centerRight, backgroundPaint);

        RectF rightBottomRectF = new RectF(viewWidth - radius * 2, viewHeight - radius * 2, viewWidth,
                viewHeight);
        canvas.drawArc(rightBottomRectF, 0, 90, true, backgroundPaint);

        // The left cap is always drawn in the progress color, from two quarter pies and the strip
        // between them; with progress 0 that color equals the background.
        RectF leftTopRectF = new RectF(0, 0, radius * 2, radius * 2);
        canvas.drawArc(leftTopRectF, 180, 90, true, progressPaint);

        RectF centerLeft = new RectF(0, radius, radius, viewHeight - radius);
        canvas.drawRect(centerLeft, progressPaint);

        RectF leftBottomRectF = new RectF(0, viewHeight - radius * 2,
                radius * 2, viewHeight);
        canvas.drawArc(leftBottomRectF, 90, 90, true, progressPaint);
        if (progress > 0) {
            // The right edge is radius + progress * (width - 2 * radius): width 300, radius
            // 15 and progress 0.5 end at 150, and any progress above 0 draws past
            // the left corners.
            RectF progressRectF = new RectF(radius, 0, radius + progress * (viewWidth - radius * 2), viewHeight);
            canvas.drawRect(progressRectF, progressPaint);
        }
    }

    public void setProgress(float progress, int progressColor, int backgroundColor) {
        this.progress = progress;
        this.progressColor = progressColor;
        this.backgroundColor = backgroundColor;
        invalidate();
    }
}
