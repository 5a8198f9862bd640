// Stand-in for the NetEase game-centre SDK (com.netease.cg.center.sdk.gamemanager.NCGGameStatusInfo): a game's install/download state.
package com.netease.cg.center.sdk.gamemanager;

public class NCGGameStatusInfo {

    public enum GameStatus {
        GameInstalledStatus, GameUnInstalledStatus, GameDownloadedStatus, GameDownloadingStatus, GameDownloadPauseStatus
    }

    private final String packageName;
    private GameStatus status;
    private float progress;

    public NCGGameStatusInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public GameStatus getStatus() {
        return status;
    }

    public void setStatus(GameStatus status) {
        this.status = status;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
