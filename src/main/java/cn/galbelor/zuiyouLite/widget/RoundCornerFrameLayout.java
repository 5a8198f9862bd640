/*
 * Clips the drawing of its children to a rounded rectangle the size of the view, rebuilt on every
 * draw so size changes need no extra call; its own background is drawn before dispatchDraw and is
 * not clipped.
 */
package cn.galbelor.zuiyouLite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that clips its content to rounded corners, each corner its own radius.
 */
public class RoundCornerFrameLayout extends FrameLayout {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    /**
     * x and y radius pairs for top-left, top-right, bottom-right and bottom-left, the order
     * Path.addRoundRect reads; all zero until setCornerRadius, giving square corners.
     */
    private final float[] radii = new float[8];

    public RoundCornerFrameLayout(Context context) {
        super(context);
    }

    public RoundCornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
