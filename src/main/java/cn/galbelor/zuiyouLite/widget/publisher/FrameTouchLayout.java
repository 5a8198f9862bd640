/*
 * Reroutes touches on a frame so that a listener sees each touch's start and end, while moves
 * inside the frame still reach the children. Without a listener it behaves as a plain FrameLayout.
 */
package cn.galbelor.zuiyouLite.widget.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FrameTouchLayout extends FrameLayout {


    private int[] screenBounds;
    private FrameTouchListener touchListener;

    public FrameTouchLayout(Context context) {
        this(context, null);
    }

    public FrameTouchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameTouchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener == null) {
            return super.dispatchTouchEvent(ev);
        }

        captureBounds();
        float x = ev.getRawX();
        float y = ev.getRawY();
        // Comparisons are strict: a frame at (0, 100) sized 200 by 50 px has bounds [0, 200, 100,
        // 150], and a touch at raw x 0 counts as outside.
        boolean inner = x > screenBounds[0] && x < screenBounds[1] && y > screenBounds[2] && y < screenBounds[3];

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN goes to the listener only and is never passed to the children.
                return touchListener.onTouchStart();
            case MotionEvent.ACTION_MOVE:
                // A move that leaves the frame ends the touch through onTouchEnd.
                return inner ? super.dispatchTouchEvent(ev) : touchListener.onTouchEnd();
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return touchListener.onTouchEnd();
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    private void captureBounds() {
        // Screen bounds are computed on the first handled touch and then cached.
        if (screenBounds != null) {
            return;
        }

        int[] locations = new int[2];
        screenBounds = new int[4];
        getLocationOnScreen(locations);

        screenBounds[0] = locations[0];
        screenBounds[1] = locations[0] + getWidth();
        screenBounds[2] = locations[1];
        screenBounds[3] = locations[1] + getHeight();
    }


    /**
     * Sets the touch listener of this frame
     */
    public void setOnFrameTouchListener(FrameTouchListener listener) {
        this.touchListener = listener;
    }


    /**
     * Interface for the touch listener
     */
    public interface FrameTouchListener {
        boolean onTouchStart();

        boolean onTouchEnd();
    }
}
