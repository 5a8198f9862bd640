// Stand-in for the NetEase game-centre SDK (com.netease.cg.filedownload.FileDownloadHelper): where a game's package is saved and how much of it is there.
package com.netease.cg.filedownload;

import android.os.Environment;

import com.netease.cg.center.sdk.NCGCenter;
import com.netease.cg.center.sdk.gamemanager.NCGGameInfo;

import java.io.File;

public final class FileDownloadHelper {
    private FileDownloadHelper() {
    }

    public static String getDestFilePath(NCGGameInfo gameInfo) {
        String dir = NCGCenter.getInstance() != null && NCGCenter.getInstance().getConfig() != null
                ? NCGCenter.getInstance().getConfig().getGameStoragePath()
                : Environment.getExternalStorageDirectory().getPath() + File.separator + "download";
        return dir + File.separator + gameInfo.getPackageName() + ".apk";
    }

    /** 100 once the package file is complete, 0 when there is none (downloads do not run here, see DownloadTaskManager). */
    public static float getLocalFileDownloadProgress(NCGGameInfo gameInfo) {
        File file = new File(getDestFilePath(gameInfo));
        return file.isFile() && file.length() > 0 ? 100f : 0f;
    }
}
