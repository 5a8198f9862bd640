package com.baidu.mobads.component;

import com.baidu.mobads.utils.AdStatsUtils;
import com.baidu.mobads.video.AdVideoListener;

/**
 * Passes the video view's events to the portrait view: the show log once, the end frame and the
 * listener on completion, the listener on error.
 */
class VideoListenerAdapter implements AdVideoListener {
    private final FeedPortraitVideoView view;

    VideoListenerAdapter(FeedPortraitVideoView view) {
        this.view = view;
    }

    @Override
    public void onVideoPrepared() {
    }

    @Override
    public void onVideoStart() {
        if (!view.mSendShowLog && view.mAdResponse != null) {
            view.mSendShowLog = true;
            AdStatsUtils.sendLog(view.mContext, "show", view.mAdResponse.getAdInfo());
        }
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoComplete() {
        view.showEndFrame();
        if (view.mFeedVideoListener != null) {
            view.mFeedVideoListener.playCompletion();
        }
    }

    @Override
    public void onVideoError() {
        if (view.mFeedVideoListener != null) {
            view.mFeedVideoListener.playError();
        }
    }
}
