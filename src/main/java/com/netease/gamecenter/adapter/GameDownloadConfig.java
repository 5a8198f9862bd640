/*
 * Provides the SDK's download settings: where game files are stored, the FileProvider authority
 * used for installs, the parallel task limit and the notification class. GameModule registers it
 * with the NCGCenter builder.
 */
package com.netease.gamecenter.adapter;

import android.os.Environment;

import com.netease.cg.center.sdk.GlobalInfo;
import com.netease.cg.center.sdk.config.NCGDownLoadConfig;

import java.io.File;

public class GameDownloadConfig implements NCGDownLoadConfig {
    @Override
    public String getGameStoragePath() {
        final String appStoragePath = Environment.getExternalStorageDirectory().getPath() +
                File.separator + GlobalInfo.getApp().getPackageName() + File.separator + "download";
        return appStoragePath;
    }

    @Override
    public String getFileProviderAuthority() {
        return "com.tiantiankan.video.fileprovider";
    }

    @Override
    public int getMaxParallelTask() {
        // The SDK is told to run at most three downloads at once.
        return 3;
    }

    @Override
    public Class getNotificationBarClass() {
        return null;
    }
}
