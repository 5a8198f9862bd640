/*
 * A frame that offers each touch-down to a callback before its children. If the callback returns
 * true, dispatch stops there and the children do not receive that down. Other events, and downs
 * the callback declines or that arrive with no callback set, go through normal dispatch.
 */
package cn.galbelor.zuiyouLite.widget.listener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that reports a press before its children see it; the callback may eat the press.
 */
public class FrameListenerLayout extends FrameLayout {

    private FrameListenerCallback pressListener;

    public FrameListenerLayout(Context context) {
        super(context);
    }

    public FrameListenerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameListenerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPressListener(FrameListenerCallback listener) {
        this.pressListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is offered, and onPress is called only when a listener is set.
        if (pressListener != null && ev.getAction() == MotionEvent.ACTION_DOWN && pressListener.onPress()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
