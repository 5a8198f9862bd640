package cn.galbelor.zuiyouLite.widget.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The panel under an input that takes the keyboard's place; it is as tall as the keyboard was.
 */
public class KPSwitchPanelFrameLayout extends FrameLayout {

    public KPSwitchPanelFrameLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the keyboard's height, so switching between them does not move the input.
     */
    public void refreshHeight(int keyboardHeight) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (keyboardHeight > 0 && lp != null && lp.height != keyboardHeight) {
            lp.height = keyboardHeight;
            requestLayout();
        }
    }
}
