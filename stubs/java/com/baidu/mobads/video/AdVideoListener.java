// Stand-in for the Baidu ad SDK (com.baidu.mobads.video.AdVideoListener): what an ad video view reports.
package com.baidu.mobads.video;

public interface AdVideoListener {
    void onVideoPrepared();

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError();
}
