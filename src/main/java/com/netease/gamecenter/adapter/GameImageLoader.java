/*
 * Forwards the SDK's image requests to GameUiManager; when no instance exists, the ImageView is
 * left unchanged.
 */
package com.netease.gamecenter.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.netease.cg.center.sdk.imageloader.NCGImageLoader;
import com.netease.gamecenter.ui.GameUiManager;

public class GameImageLoader implements NCGImageLoader {

    /**
     * 显示网络图片
     */
    @Override
    public void showImage(final Context context, final ImageView imageView, final String url) {
        if (GameUiManager.getInstance() != null) {
            GameUiManager.getInstance().showImage(context, imageView, url);
        }
    }
}
