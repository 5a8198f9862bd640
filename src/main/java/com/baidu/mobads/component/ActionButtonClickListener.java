package com.baidu.mobads.component;

import android.view.View;

/**
 * The end frame's download / details button: the ad's click.
 */
class ActionButtonClickListener implements View.OnClickListener {
    private final FeedPortraitVideoView view;

    ActionButtonClickListener(FeedPortraitVideoView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.mAdResponse != null) {
            view.mAdResponse.handleClick(v);
        }
    }
}
