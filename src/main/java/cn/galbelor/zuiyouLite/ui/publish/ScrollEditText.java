/*
 * An AppCompatEditText that keeps touch gestures for itself. Every touch event asks the parent
 * chain not to intercept, so dragging inside the text is not taken over by an enclosing scrolling
 * container. Each constructor also creates three SkinViewHelper instances, and each of them loads
 * the same attributes and default style.
 */
package cn.galbelor.zuiyouLite.ui.publish;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import theme.core.widget.helper.SkinViewHelper;

public class ScrollEditText extends AppCompatEditText {

    private SkinViewHelper scrollHelper;
    private SkinViewHelper attrHelper;
    private SkinViewHelper touchHelper;

    public ScrollEditText(Context context) {
        super(context);
        initHelpers(null, 0);
    }

    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelpers(attrs, 0);
    }

    public ScrollEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelpers(attrs, defStyleAttr);
    }

    /**
     * attrs is null when the code-only constructor is used, and that null is passed through to
     * each helper.
     */
    private void initHelpers(AttributeSet attrs, int defStyle) {
        attrHelper = new SkinViewHelper(this);
        attrHelper.loadFromAttributes(attrs, defStyle);

        scrollHelper = new SkinViewHelper(this);
        scrollHelper.loadFromAttributes(attrs, defStyle);

        touchHelper = new SkinViewHelper(this);
        touchHelper.loadFromAttributes(attrs, defStyle);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This runs for every event, including down, move and up, not only for a finished tap.
        performClick();
        // The request goes up the whole parent chain for the current gesture, so an enclosing
        // container does not take over the drag.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }

}
