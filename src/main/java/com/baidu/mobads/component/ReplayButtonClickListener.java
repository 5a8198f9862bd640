package com.baidu.mobads.component;

import android.view.View;

/**
 * The end frame's replay button: hides the frame and plays the video again.
 */
class ReplayButtonClickListener implements View.OnClickListener {
    private final FeedPortraitVideoView view;

    ReplayButtonClickListener(FeedPortraitVideoView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.play();
    }
}
