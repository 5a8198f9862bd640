/*
 * Draws count rounded bars in a row centred in the view, each spanning radius above and below the
 * middle, coloured selected at current and normal elsewhere. A first pass sums the dotWidth values
 * plus the gaps to find where the row starts, and a second pass draws the bars. Because of this, a
 * subclass that widens some dots through dotWidth still stays centred.
 */
package cn.galbelor.zuiyouLite.widget.viewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, centred; the current one in the selected colour.
 */
public class IndicatorView extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF rect = new RectF();
    protected int count;
    protected int normalColor;
    protected int selectedColor;
    protected int current;
    protected float radius;
    protected float gap;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // A 3 dp radius makes 6 dp dots, with 6 dp between them.
        radius = 3 * density;
        gap = 6 * density;
    }

    public void setup(int count, int normalColor, int selectedColor) {
        this.count = count;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        // Resets the highlight to the first dot.
        this.current = 0;
        // One page needs no dots.
        setVisibility(count > 1 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    public void setCurrentPosition(int position) {
        // The position is not checked against count; a value outside 0..count-1 leaves every dot
        // in the normal colour.
        this.current = position;
        invalidate();
    }

    /**
     * Width of the dot at index i.
     */
    protected float dotWidth(int i) {
        return radius * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        float total = 0;
        for (int i = 0; i < count; i++) {
            total += dotWidth(i) + (i > 0 ? gap : 0);
        }
        // Left edge of the first dot: 3 dots of 6 px with 6 px gaps total 30 px, so in a 100 px
        // view x starts at 35.
        float x = (getWidth() - total) / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float w = dotWidth(i);
            paint.setColor(i == current ? selectedColor : normalColor);
            rect.set(x, cy - radius, x + w, cy + radius);
            // A corner radius equal to half the height turns a rect two radii wide into a circle
            // and a wider one into a pill.
            canvas.drawRoundRect(rect, radius, radius, paint);
            x += w + gap;
        }
    }
}
