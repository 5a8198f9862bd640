// Stand-in for Flexbox 1.x (com.google.android.flexbox.FlexboxLayout): lays its children out in rows (wrapping to new
// rows when FlexWrap allows), spreading each row by JustifyContent; the reverse and column directions are not kept
// apart from ROW here.
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Children keep the widths and top edges they are measured with, since there is no flexGrow,
 * flexShrink or alignItems, whereas Flexbox by default shrinks items to fit an overflowing line
 * and stretches them to the line's cross size.
 */
public class FlexboxLayout extends ViewGroup {

    private int flexDirection = FlexDirection.ROW;
    private int flexWrap = FlexWrap.NOWRAP;
    private int justifyContent = JustifyContent.FLEX_START;
    private final List<Line> lines = new ArrayList<>();

    private static final class Line {
        final List<View> views = new ArrayList<>();
        int mainSize;
        int crossSize;
    }

    public FlexboxLayout(Context context) {
        this(context, null);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexboxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getFlexDirection() {
        return flexDirection;
    }

    public void setFlexDirection(int flexDirection) {
        if (this.flexDirection != flexDirection) {
            this.flexDirection = flexDirection;
            requestLayout();
        }
    }

    public int getFlexWrap() {
        return flexWrap;
    }

    public void setFlexWrap(int flexWrap) {
        if (this.flexWrap != flexWrap) {
            this.flexWrap = flexWrap;
            requestLayout();
        }
    }

    public int getJustifyContent() {
        return justifyContent;
    }

    public void setJustifyContent(int justifyContent) {
        if (this.justifyContent != justifyContent) {
            this.justifyContent = justifyContent;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        lines.clear();
        Line line = new Line();
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int childMain = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childCross = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (flexWrap != FlexWrap.NOWRAP && !line.views.isEmpty() && line.mainSize + childMain > available) {
                lines.add(line);
                line = new Line();
            }
            line.views.add(child);
            line.mainSize += childMain;
            line.crossSize = Math.max(line.crossSize, childCross);
            widest = Math.max(widest, line.mainSize);
        }
        if (!line.views.isEmpty()) {
            lines.add(line);
        }
        int totalCross = 0;
        for (Line l : lines) {
            totalCross += l.crossSize;
        }
        int width = widest + getPaddingLeft() + getPaddingRight();
        int height = totalCross + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        List<Line> ordered = new ArrayList<>(lines);
        // Reversed lines are still stacked down from the top padding, where Flexbox stacks
        // wrap-reverse lines up from the bottom edge.
        if (flexWrap == FlexWrap.WRAP_REVERSE) {
            java.util.Collections.reverse(ordered);
        }
        for (Line line : ordered) {
            int free = Math.max(0, available - line.mainSize);
            int count = line.views.size();
            float start;
            float gap = 0;
            switch (justifyContent) {
                case JustifyContent.FLEX_END:
                    start = free;
                    break;
                case JustifyContent.CENTER:
                    start = free / 2f;
                    break;
                case JustifyContent.SPACE_BETWEEN:
                    start = 0;
                    gap = count > 1 ? free / (float) (count - 1) : 0;
                    break;
                case JustifyContent.SPACE_AROUND:
                    gap = free / (float) count;
                    start = gap / 2;
                    break;
                case JustifyContent.SPACE_EVENLY:
                    gap = free / (float) (count + 1);
                    start = gap;
                    break;
                default:
                    start = 0;
                    break;
            }
            float x = getPaddingLeft() + start;
            for (View child : line.views) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int left = Math.round(x) + lp.leftMargin;
                int childTop = top + lp.topMargin;
                child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + gap;
            }
            top += line.crossSize;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * Children get plain MarginLayoutParams, not Flexbox's own LayoutParams, so per-child order,
     * alignSelf and flexBasisPercent are absent.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }
}
