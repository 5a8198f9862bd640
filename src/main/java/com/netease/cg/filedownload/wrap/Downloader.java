/*
 * Wraps game download, install, open and status queries for callers that hold an NCGGameInfo,
 * delegating to the shared DownloadTaskManager singleton, FileDownloadHelper and InstallUtil with
 * the application context from GlobalInfo. Every entry point ignores a null game instead of
 * throwing. Install and open only act after checking whether the package is already on the device,
 * and the status query combines that check with local file progress and the download queue to pick
 * one status.
 */
package com.netease.cg.filedownload.wrap;

import android.text.TextUtils;

import com.netease.cg.center.sdk.GlobalInfo;
import com.netease.cg.center.sdk.gamemanager.NCGGameInfo;
import com.netease.cg.center.sdk.gamemanager.NCGGameStatusInfo;
import com.netease.cg.filedownload.DownloadTaskManager;
import com.netease.cg.filedownload.FileDownloadHelper;
import com.netease.cg.filedownload.utils.InstallUtil;

import java.io.File;

public class Downloader {

    public static void startDownloadGame(NCGGameInfo gameInfo) {
        if (gameInfo == null) {
            return;
        }
        DownloadTaskManager.getInstance().startDownloadWithCheck(GlobalInfo.getApp(), gameInfo);
    }

    public static void pauseDownloadGame(NCGGameInfo gameInfo) {
        if (gameInfo == null) {
            return;
        }
        DownloadTaskManager.getInstance().pauseDownload(gameInfo);
    }

    /**
     * Installs the APK stored at the game's destination path, but only when the package is not
     * already installed, so calling it for an installed game does nothing.
     */
    public static void installGame(NCGGameInfo gameInfo) {
        if (gameInfo == null) {
            return;
        }
        if (!InstallUtil.isAppInstalled(GlobalInfo.getApp(), gameInfo.getPackageName())) {
            final File apkFile = new File(FileDownloadHelper.getDestFilePath(gameInfo));
            InstallUtil.installApk(GlobalInfo.getApp(), apkFile);
        }
    }

    /**
     * Launches the game only when its package is installed; otherwise the call has no effect.
     */
    public static void openGame(NCGGameInfo gameInfo) {
        if (gameInfo == null) {
            return;
        }
        if (InstallUtil.isAppInstalled(GlobalInfo.getApp(), gameInfo.getPackageName())) {
            InstallUtil.openApp(GlobalInfo.getApp(), gameInfo.getPackageName());
        }
    }

    /**
     * Builds a status snapshot for the game, or returns null when the game or its URL is missing.
     */
    public static NCGGameStatusInfo getGameStatusInfo(NCGGameInfo gameInfo) {
        if (gameInfo == null || TextUtils.isEmpty(gameInfo.getUrl())) {
            return null;
        }
        NCGGameStatusInfo gameStatusInfo = new NCGGameStatusInfo(gameInfo.getPackageName());
        // An installed package takes priority over any leftover download file, and no progress is
        // set in that case.
        if (InstallUtil.isAppInstalled(GlobalInfo.getApp(), gameInfo.getPackageName())) {
            gameStatusInfo.setStatus(NCGGameStatusInfo.GameStatus.GameInstalledStatus);
            return gameStatusInfo;
        }
        final float progress = FileDownloadHelper.getLocalFileDownloadProgress(gameInfo);
        boolean isDownloading = DownloadTaskManager.getInstance().isInLoadingQueue(gameInfo);
        gameStatusInfo.setProgress(progress);
        // Progress is compared against exact 0 and 100 before the queue is consulted, so a
        // finished file reports downloaded even while still queued. For example, 42.5 with the
        // game not in the loading queue gives the paused status.
        if (progress == 0f) {
            gameStatusInfo.setStatus(NCGGameStatusInfo.GameStatus.GameUnInstalledStatus);
        } else if (progress == 100f) {
            gameStatusInfo.setStatus(NCGGameStatusInfo.GameStatus.GameDownloadedStatus);
        } else if (isDownloading) {
            gameStatusInfo.setStatus(NCGGameStatusInfo.GameStatus.GameDownloadingStatus);
        } else {
            gameStatusInfo.setStatus(NCGGameStatusInfo.GameStatus.GameDownloadPauseStatus);
        }
        return gameStatusInfo;
    }
}
