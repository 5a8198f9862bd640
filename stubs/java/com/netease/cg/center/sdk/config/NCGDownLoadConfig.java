// Stand-in for the NetEase game-centre SDK (com.netease.cg.center.sdk.config.NCGDownLoadConfig).
package com.netease.cg.center.sdk.config;

public interface NCGDownLoadConfig {
    String getGameStoragePath();

    String getFileProviderAuthority();

    int getMaxParallelTask();

    Class getNotificationBarClass();
}
