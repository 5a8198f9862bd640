package cn.galbelor.zuiyouLite.widget.listener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A see-through view over others: a press first asks the listener to dismiss something (a
 * popup), and the release is reported too. What the listener does not take passes to the views
 * below.
 */
public class PressListenerView extends View {

    public interface OnPressListener {
        boolean onPressRelease();

        boolean onPressDismiss();
    }

    private OnPressListener pressListener;

    public PressListenerView(Context context) {
        super(context);
    }

    public PressListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressListenerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPressListener(OnPressListener listener) {
        this.pressListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (pressListener == null) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return pressListener.onPressDismiss();
            case MotionEvent.ACTION_UP:
                return pressListener.onPressRelease();
            default:
                return false;
        }
    }
}
