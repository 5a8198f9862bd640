// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.NativeMediaADData): one native ad (never produced here).
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeMediaADData {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    int getAdPatternType();

    int getAPPStatus();

    int getProgress();

    boolean isAPP();

    boolean isVideoAD();

    boolean isVideoLoaded();

    void onClicked(View view);

    void onExposured(View view);

    void preLoadVideo();

    void bindView(MediaView mediaView, boolean useDefaultController);

    void play();

    void stop();
}
