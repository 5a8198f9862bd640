/*
 * Reports press and release to an OnPressListener from dispatchTouchEvent. Without a listener it
 * behaves as a plain View. The listener is called after the normal dispatch. Any exception is
 * logged, and the event is then reported as not handled.
 */
package cn.galbelor.zuiyouLite.widget.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solvevio.components.log.Logger;

public class TouchListenerView extends View {

    private OnPressListener pressListener;

    public TouchListenerView(Context context) {
        super(context);
    }

    public TouchListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchListenerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (pressListener == null) return super.dispatchTouchEvent(event);
            boolean result = super.dispatchTouchEvent(event);
            // Only ACTION_UP reports a release. Moves and other actions just return the result of
            // the normal dispatch.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressListener.onPress();
                    // Returns true on down whatever the normal dispatch returned. This claims the
                    // gesture, so the later move and up events reach this view.
                    return true;
                case MotionEvent.ACTION_UP:
                    pressListener.onRelease();
                    break;
            }
            return result;
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return false;
    }

    public void setOnPressListener(OnPressListener l) {
        pressListener = l;
    }

    public interface OnPressListener {

        void onPress();

        void onRelease();

    }

}
