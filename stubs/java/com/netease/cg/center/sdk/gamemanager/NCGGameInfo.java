// Stand-in for the NetEase game-centre SDK (com.netease.cg.center.sdk.gamemanager.NCGGameInfo): one game of the centre.
package com.netease.cg.center.sdk.gamemanager;

public class NCGGameInfo {
    private String packageName;
    private String url;

    public NCGGameInfo() {
    }

    public NCGGameInfo(String packageName, String url) {
        this.packageName = packageName;
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }
}
