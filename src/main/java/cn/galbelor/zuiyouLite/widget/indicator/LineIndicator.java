/*
 * Draws a rounded bar along the bottom edge that slides from the current title toward the next as
 * the pager scrolls. Title bounds come from onPositionDataProvide, and page and offset come from
 * onPageScrolled. onDraw blends the bar's ends between the two titles by the offset. The mode
 * decides whether the ends follow the title's edges, its padded content or a fixed width centred
 * under it.
 */
package cn.galbelor.zuiyouLite.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A line at the bottom under the current title. Mode 0 spans the title, 1 the title's text
 * padding-free width, 2 a fixed width (setLineWidth) centred under it.
 */
public class LineIndicator extends View implements IndicatorBadge {

    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private List<View> tabs = new ArrayList<>();
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;
    private int[] colors;
    /**
     * The page the bar starts from. It is clamped to the tab range when drawn, so a stale or
     * negative value still draws.
     */
    private int position;
    private float offset;

    public LineIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        // The defaults are 3 dp tall and 10 dp wide, converted to pixels with the display density.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setColors(int... colors) {
        this.colors = colors;
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<View> tabs) {
        this.tabs = tabs;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Mid-scroll, onPageScrolled already moves the bar. A selection is applied directly only
        // when no partial offset is held, so the bar does not jump while a swipe is still
        // settling.
        if (offset == 0) {
            this.position = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the title positions arrive, and nothing is drawn while the shared
        // list is empty during a rebuild.
        if (tabs == null || tabs.isEmpty()) {
            return;
        }
        int current = Math.max(0, Math.min(position, tabs.size() - 1));
        // On the last title, next equals current, so any offset leaves the bar in place.
        int next = Math.min(current + 1, tabs.size() - 1);
        // Linear blend of the two titles' ends. For example, in edge mode with the current title
        // at 0 to 100, the next at 100 to 300 and offset 0.25, left = 0 + 100 × 0.25 = 25 and
        // right = 100 + 200 × 0.25 = 150.
        float left = lineLeft(tabs.get(current)) + (lineLeft(tabs.get(next)) - lineLeft(tabs.get(current))) * offset;
        float right = lineRight(tabs.get(current)) + (lineRight(tabs.get(next)) - lineRight(tabs.get(current))) * offset;
        if (colors != null && colors.length > 0) {
            // Colours cycle by page: with two colours, pages 0, 2, 4 use the first. The colour
            // follows the current page only and does not blend during a scroll. With no colours,
            // the paint keeps its last colour.
            paint.setColor(colors[current % colors.length]);
        }
        lineRect.set(left, getHeight() - lineHeight, right, getHeight());
        // A corner radius of half the height gives the bar round ends.
        canvas.drawRoundRect(lineRect, lineHeight / 2, lineHeight / 2, paint);
    }

    private float lineLeft(View tab) {
        switch (mode) {
            case MODE_WRAP_CONTENT:
                return tab.getLeft() + tab.getPaddingLeft();
            case MODE_EXACTLY:
                // The bar is centred under the title. For example, a title at 0 with width 100 and
                // lineWidth 30 gives left 35 and right 65.
                return tab.getLeft() + (tab.getWidth() - lineWidth) / 2;
            default:
                return tab.getLeft();
        }
    }

    private float lineRight(View tab) {
        switch (mode) {
            case MODE_WRAP_CONTENT:
                return tab.getRight() - tab.getPaddingRight();
            case MODE_EXACTLY:
                return tab.getLeft() + (tab.getWidth() + lineWidth) / 2;
            default:
                return tab.getRight();
        }
    }
}
