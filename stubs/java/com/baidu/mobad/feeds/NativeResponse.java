// Stand-in for the Baidu ad SDK (com.baidu.mobad.feeds.NativeResponse): one native ad (never produced here).
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {

    enum MaterialType {
        NORMAL, VIDEO, HTML
    }

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    int getMainPicWidth();

    int getMainPicHeight();

    String getBrandName();

    boolean isDownloadApp();

    String getAppPackage();

    String getVideoUrl();

    int getDuration();

    MaterialType getMaterialType();

    void handleClick(View view);
}
