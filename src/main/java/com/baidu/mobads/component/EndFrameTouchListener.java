package com.baidu.mobads.component;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps touches on the end frame from reaching the video below it.
 */
class EndFrameTouchListener implements View.OnTouchListener {
    private final FeedPortraitVideoView view;

    EndFrameTouchListener(FeedPortraitVideoView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return view.isShowEndFrame();
    }
}
