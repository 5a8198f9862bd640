// Stand-in for the NetEase game-centre SDK (com.netease.cg.filedownload.DownloadTaskManager): the centre's game downloads need its servers, so none is started here; a request is
// only logged and no game is ever in the loading queue.
package com.netease.cg.filedownload;

import android.content.Context;
import android.util.Log;

import com.netease.cg.center.sdk.gamemanager.NCGGameInfo;

public final class DownloadTaskManager {
    private static final DownloadTaskManager INSTANCE = new DownloadTaskManager();

    public static DownloadTaskManager getInstance() {
        return INSTANCE;
    }

    public void startDownloadWithCheck(Context context, NCGGameInfo gameInfo) {
        Log.i("DownloadTaskManager", "game download not available: " + (gameInfo == null ? null : gameInfo.getUrl()));
    }

    public void pauseDownload(NCGGameInfo gameInfo) {
    }

    public boolean isInLoadingQueue(NCGGameInfo gameInfo) {
        return false;
    }
}
