/*
 * Maps milliseconds of the visible video span onto the pixel width between two side margins, and
 * lets the user drag either edge of the kept window. setInitStateBy sets the span and resets the
 * window. A touch picks the nearer handle and moves it while keeping the window at least 1 s long.
 * The length is reported in whole seconds while moving, and the offset and length in ms on
 * release.
 */
package cn.galbelor.zuiyouLite.ui.publish.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.galbelor.base.util.DimenUtil;

/**
 * The cut window over the thumbnail strip: two handles mark the start and the end of the part
 * to keep, at most 30 s of the video. The strip starts 29dp inside the view's left edge; one
 * thumbnail (6 s) is getPerThumbWidth() px wide.
 */
public class CutVideoSlideView extends View {

    public interface OnSlideListener {
        /** offset: start of the window in ms from the strip's start; duration: its length in ms. */
        void onMoveEnd(int offset, int duration);

        void onTouchDown();
    }

    public interface OnDurationChangeListener {
        /** The window's length in seconds. */
        void onDurationChange(int seconds);
    }

    private static final int MAX_MS = 30000;
    private static final int MIN_MS = 1000;
    private static final int STEP_MS = 6000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reserves room on each side for the handles, which are drawn just outside the window's edges.
     */
    private final int margin = DimenUtil.dpToPx(29f);
    private OnSlideListener slideListener;
    private OnDurationChangeListener durationListener;
    /**
     * Length of the video span the strip shows, kept between 1 s and 30 s. Every conversion
     * between ms and pixels divides by it.
     */
    private int visibleMs = MAX_MS;
    private int startMs;
    private int endMs = MAX_MS;
    // 0 none, 1 left handle, 2 right handle
    private int dragging;

    public CutVideoSlideView(Context context) {
        super(context);
    }

    public CutVideoSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMoveEndListener(OnSlideListener listener) {
        this.slideListener = listener;
    }

    public void setOnDurationChangeListener(OnDurationChangeListener listener) {
        this.durationListener = listener;
    }

    /** Puts the window over the first min(duration, 30 s) of the video. */
    public void setInitStateBy(int duration) {
        // Clamps the span: a 45 s video gives 30 s, and a 500 ms or 0 ms video gives 1 s.
        visibleMs = Math.max(MIN_MS, Math.min(duration, MAX_MS));
        startMs = 0;
        endMs = visibleMs;
        if (durationListener != null) {
            durationListener.onDurationChange((endMs - startMs) / 1000);
        }
        invalidate();
    }

    private int contentWidth() {
        // Before layout the screen width is used. The result is at least 1, so the conversions
        // never divide by zero.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(1, width - 2 * margin);
    }

    public float getPerThumbWidth() {
        // With 906 px of content and a 30 s span, one 6 s thumbnail is 906 × 6000 / 30000 = 181.2
        // px wide.
        return contentWidth() * 1f * STEP_MS / visibleMs;
    }

    private float msToX(int ms) {
        return margin + contentWidth() * 1f * ms / visibleMs;
    }

    private int xToMs(float x) {
        // Inverse of msToX, clamped to the span. With an 87 px margin, 906 px of content and 30 s,
        // x = 540 gives (540 − 87) × 30000 / 906 = 15000 ms.
        int ms = (int) ((x - margin) * visibleMs / contentWidth());
        return Math.max(0, Math.min(visibleMs, ms));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = msToX(startMs);
        float right = msToX(endMs);
        paint.setColor(0x88000000);
        canvas.drawRect(0, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        float handle = margin / 3f;
        canvas.drawRect(left - handle, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, right + handle, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Grabs whichever handle is closer to the touch, and a tie goes to the start
                // handle.
                dragging = Math.abs(x - msToX(startMs)) <= Math.abs(x - msToX(endMs)) ? 1 : 2;
                if (slideListener != null) {
                    slideListener.onTouchDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int ms = xToMs(x);
                if (dragging == 1) {
                    // Each handle stops 1 s short of the other, so the window never drops below
                    // MIN_MS.
                    startMs = Math.max(0, Math.min(ms, endMs - MIN_MS));
                } else if (dragging == 2) {
                    endMs = Math.min(visibleMs, Math.max(ms, startMs + MIN_MS));
                }
                if (durationListener != null) {
                    // Integer division truncates, so a 1999 ms window is reported as 1 s.
                    durationListener.onDurationChange((endMs - startMs) / 1000);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                if (slideListener != null) {
                    slideListener.onMoveEnd(startMs, endMs - startMs);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
