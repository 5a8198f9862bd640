package cn.galbelor.zuiyouLite.ui.postdetail.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A container that reports every finger-down inside it (e.g. to hide the keyboard) and still
 * passes the touch on to its children.
 */
public class TouchListenerLayout extends FrameLayout {

    private SimplePressListener pressListener;

    public TouchListenerLayout(Context context) {
        super(context);
    }

    public TouchListenerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchListenerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPressListener(SimplePressListener pressListener) {
        this.pressListener = pressListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && pressListener != null) {
            pressListener.onPressDown();
        }
        return super.dispatchTouchEvent(ev);
    }
}
