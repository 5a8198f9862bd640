/*
 * Registers the host app's download config, image loader and auth adapters on the NCGCenter
 * builder when the SDK applies this module.
 */
package com.netease.gamecenter.adapter;

import android.content.Context;

import com.netease.cg.center.sdk.NCGCenter;
import com.netease.cg.center.sdk.api.NCGModule;

public class GameModule implements NCGModule {
    @Override
    public void apply(Context appContext, NCGCenter.NCGCenterBuilder builder) {
        builder.setConfig(new GameDownloadConfig());
        builder.setImageLoader(new GameImageLoader());
        builder.setAuth(new GameAuth());
    }
}
