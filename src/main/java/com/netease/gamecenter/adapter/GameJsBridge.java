/*
 * Handles calls coming from the game-center web page, routing download, install and open actions
 * to DownloadTaskManager and InstallUtil, and page actions such as closing, titling and opening
 * links to the Context it was built with. Unlike Downloader, the game methods dereference gameInfo
 * without a null check, so a null argument throws NullPointerException. Several callbacks are
 * empty or return false, and onOpenWeb always returns true after passing the URL on.
 */
package com.netease.gamecenter.adapter;

import android.app.Activity;
import android.content.Context;

import com.netease.cg.center.sdk.GlobalInfo;
import com.netease.cg.center.sdk.api.NCGCallback;
import com.netease.cg.center.sdk.gamemanager.NCGGameInfo;
import com.netease.cg.center.sdk.gamemanager.NCGGameStatusInfo;
import com.netease.cg.center.sdk.gamemanager.NCGJSCall;
import com.netease.cg.center.sdk.model.NCGShareContent;
import com.netease.cg.center.sdk.model.NCGShareResult;
import com.netease.cg.filedownload.DownloadTaskManager;
import com.netease.cg.filedownload.FileDownloadHelper;
import com.netease.cg.filedownload.utils.InstallUtil;

import java.io.File;

public class GameJsBridge implements NCGJSCall {
    /**
     * Used for finishing the page, setting its title, opening web links and the installed-package
     * check in the status query.
     */
    private Context context;

    public GameJsBridge(Context context) {
        this.context = context;
    }

    @Override
    public void onStartDownloadGame(NCGGameInfo gameInfo) {
        DownloadTaskManager.getInstance()
                .startDownloadWithCheck(GlobalInfo.getApp(), gameInfo);
    }

    @Override
    public void onPauseDownloadGame(NCGGameInfo gameInfo) {
        DownloadTaskManager.getInstance().pauseDownload(gameInfo);
    }

    @Override
    public void onInstallGame(NCGGameInfo gameInfo) {
        if (!InstallUtil.isAppInstalled(GlobalInfo.getApp(), gameInfo.getPackageName())) {
            final File apkFile = new File(FileDownloadHelper.getDestFilePath(gameInfo));
            InstallUtil.installApk(GlobalInfo.getApp(), apkFile);
        }
    }

    @Override
    public void onOpenGame(NCGGameInfo gameInfo) {
        if (InstallUtil.isAppInstalled(GlobalInfo.getApp(), gameInfo.getPackageName())) {
            InstallUtil.openApp(GlobalInfo.getApp(), gameInfo.getPackageName());
        }
    }

    @Override
    public void onDestroy() {
        // A non-Activity context is left alone, so the call then does nothing.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void onSetPageTitle(String title) {
        // The unchecked cast throws ClassCastException when the bridge was built with a context
        // that is not an Activity.
        final Activity activity = (Activity) context;
        activity.setTitle(title);
    }

    @Override
    public void onShowRightBarButton(String text, String url, boolean disable) {
    }

    @Override
    public boolean onOpenImages(String[] images, int index) {
        return false;
    }

    @Override
    public boolean onOpenWeb(String url) {
        com.netease.gamecenter.ui.GameWebOpener.open(context, url);
        return true;
    }

    /**
     * Uses the same order of decisions as Downloader.getGameStatusInfo, but has no URL check and
     * checks installation against the bridge's context rather than the application context.
     */
    @Override
    public NCGGameStatusInfo onGetGameStatusInfo(NCGGameInfo gameInfo) {
        NCGGameStatusInfo gameStatusInfo = new NCGGameStatusInfo(gameInfo.getPackageName());
        if (InstallUtil.isAppInstalled(context, gameInfo.getPackageName())) {
            gameStatusInfo.setStatus(NCGGameStatusInfo.GameStatus.GameInstalledStatus);
        } else {
            final float progress = FileDownloadHelper.getLocalFileDownloadProgress(gameInfo);
            gameStatusInfo.setProgress(progress);
            if (progress == 0f) {
                gameStatusInfo.setStatus(NCGGameStatusInfo.GameStatus.GameUnInstalledStatus);
            } else if (progress == 100f) {
                gameStatusInfo.setStatus(NCGGameStatusInfo.GameStatus.GameDownloadedStatus);
            } else if (DownloadTaskManager.getInstance().isInLoadingQueue(gameInfo)) {
                gameStatusInfo.setStatus(NCGGameStatusInfo.GameStatus.GameDownloadingStatus);
            } else {
                gameStatusInfo.setStatus(NCGGameStatusInfo.GameStatus.GameDownloadPauseStatus);
            }
        }
        return gameStatusInfo;
    }

    @Override
    public boolean onOpenVideo(String url, String title) {
        return false;
    }

    @Override
    public void onShare(NCGShareContent content, NCGCallback<NCGShareResult> resultCallback) {
    }
}
