/*
 * Shows a blinking cursor line by inflating a layout and toggling the line's visibility from a
 * Handler bound to the thread that first calls startBlink. startBlink creates that handler lazily
 * and starts a message that reschedules itself every 800 ms. stopBlink cancels it and hides the
 * line. release drops the handler, so a later startBlink builds a new one.
 */
package cn.galbelor.zuiyouLite.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.galbelor.zuiyouLite.R;

public class CursorView extends FrameLayout {

    /**
     * 光标View
     */
    private View cursorLine;
    /**
     * Counts blink ticks: even counts show the line and odd counts hide it. -1 means blinking is
     * stopped, so any tick still handled does nothing.
     */
    private int blinkCount;

    /**
     * 用于光标闪烁的hander
     */
    private Handler handler;

    public CursorView(Context context) {
        this(context, null);
    }

    public CursorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CursorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cursor_view, this);
        cursorLine = findViewById(R.id.cursor_line);
        blinkCount = 0;
    }

    /**
     * 创建handler
     */
    @SuppressLint("HandlerLeak")
    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (handler == null || blinkCount == -1) {
                    return;
                }
                if (msg.what == 0) {
                    // The next tick is queued before toggling, so the cycle runs until the
                    // messages are removed or blinkCount is -1. Counts 0, 1, 2 give visible, gone,
                    // visible at 800 ms steps.
                    handler.sendEmptyMessageDelayed(0, 800);
                    cursorLine.setVisibility((blinkCount % 2 == 0) ? View.VISIBLE : View.GONE);
                    blinkCount++;
                }
            }
        };
    }


    /**
     * 开始闪烁
     */
    public void startBlink() {
        if (handler == null) {
            createHandler();
        }
        // Resetting the count and clearing queued ticks makes the line appear at once and keeps
        // repeated calls from running parallel cycles.
        blinkCount = 0;
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 0);
    }


    /**
     * 闪烁停止
     */
    public void stopBlink() {
        if (handler == null) {
            return;
        }

        handler.removeMessages(0);

        // Also turns a tick that is already being handled into a no-op until startBlink resets the
        // count.
        blinkCount = -1;
        if (cursorLine != null) {
            cursorLine.setVisibility(GONE);
        }
    }

    /**
     * 释放
     */
    public void release() {
        if (handler == null) {
            return;
        }
        handler.removeMessages(0);
        handler = null;
    }
}
