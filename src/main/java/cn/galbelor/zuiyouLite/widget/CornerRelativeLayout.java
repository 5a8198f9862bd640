/*
 * Clips a RelativeLayout's children to a rounded rectangle or a circle inside the padding. It can
 * also draw a border along that shape, and it ignores touches outside it. The constructor reads
 * the radii and border settings from styleable attributes by index. onSizeChanged rebuilds the
 * shared clip path and touch region on each size change, dispatchDraw masks the children with that
 * path, and dispatchTouchEvent tests the region. Until onSizeChanged first runs, the region is
 * empty and every touch is refused.
 */
package cn.galbelor.zuiyouLite.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cn.galbelor.zuiyouLite.R;

public class CornerRelativeLayout extends RelativeLayout {

    private Path clipPath;
    /**
     * Eight values, an x and a y radius per corner, in the order Path.addRoundRect expects:
     * top-left, top-right, bottom-right, bottom-left. Each pair gets the same value, so every
     * corner is circular.
     */
    private float[] corners = new float[8];
    private Region touchRegion;

    private boolean circle = false;
    /**
     * Distance past the view's edges used by the two move-only points added to the path in circle
     * mode.
     */
    private int offset = 10;

    private Paint paint;
    private int strokeColor;
    private int strokeWidth;

    public CornerRelativeLayout(Context context) {
        this(context, null);
    }

    public CornerRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CornerRelativeLayout);

        // The indices are positions in the CornerRelativeLayout styleable array. An unset corner
        // falls back to the shared radius, so radius 8dp with only the top-left set to 0 gives
        // three rounded corners.
        circle = typedArray.getBoolean(0, false);
        strokeColor = typedArray.getColor(6, Color.WHITE);
        strokeWidth = typedArray.getDimensionPixelSize(7, 0);

        int radius = typedArray.getDimensionPixelSize(1, 0);
        int topLeftRadius = typedArray.getDimensionPixelSize(4, radius);
        int topRightRadius = typedArray.getDimensionPixelSize(5, radius);
        int bottomLeftRadius = typedArray.getDimensionPixelSize(2, radius);
        int bottomRightRadius = typedArray.getDimensionPixelSize(3, radius);
        typedArray.recycle();

        corners[0] = corners[1] = topLeftRadius;
        corners[2] = corners[3] = topRightRadius;
        corners[4] = corners[5] = bottomRightRadius;
        corners[6] = corners[7] = bottomLeftRadius;

        clipPath = new Path();
        touchRegion = new Region();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shape is inset by the padding: a 200x100 view with 10px padding all round gives the
        // rect (10,10)-(190,90).
        RectF rect = new RectF();
        rect.left = getPaddingLeft();
        rect.top = getPaddingTop();
        rect.right = w - getPaddingRight();
        rect.bottom = h - getPaddingBottom();

        clipPath.reset();
        if (circle) {
            // The radius is half the shorter side, so that 180x80 rect gives a circle of radius 40
            // centred at (100,50), not an oval.
            float radius = rect.width() >= rect.height() ? rect.height() / 2 : rect.width() / 2;
            PointF pointF = new PointF(rect.centerX(), rect.centerY());
            clipPath.addCircle(pointF.x, pointF.y, radius, Path.Direction.CW);
            clipPath.moveTo(-offset, -offset);
            clipPath.moveTo(w + offset, h + offset);
        } else {
            clipPath.addRoundRect(rect, corners, Path.Direction.CW);
        }

        // The region is bounded by the padded rect, so touches in the padding or beyond the
        // rounded corners fall outside it.
        Region clip = new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        touchRegion.setPath(clipPath, clip);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The offscreen layer makes the DST_IN pass below alter only the children's pixels, not
        // whatever lies beneath this view.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        if (strokeWidth > 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // The path lies on the shape's edge and the DST_IN pass removes the stroke's outer
            // half, so doubling leaves a visible border of strokeWidth.
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(clipPath, paint);
        }
        // keep only the children's pixels inside the clip path
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The mask must be opaque because DST_IN keeps destination pixels in proportion to the
        // source alpha.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(clipPath, paint);
        canvas.restore();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        // Only a redraw is needed because dispatchDraw applies strokeColor to the paint on every
        // pass.
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch outside the shape returns false before the children or this layout see it, so
        // the event is reported as unhandled.
        if (!touchRegion.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

}
