// Stand-in for the NetEase game-centre SDK (com.netease.cg.center.sdk.gamemanager.NCGJSCall): what the centre's web page asks the host to do.
package com.netease.cg.center.sdk.gamemanager;

import com.netease.cg.center.sdk.api.NCGCallback;
import com.netease.cg.center.sdk.model.NCGShareContent;
import com.netease.cg.center.sdk.model.NCGShareResult;

public interface NCGJSCall {
    void onStartDownloadGame(NCGGameInfo gameInfo);

    void onPauseDownloadGame(NCGGameInfo gameInfo);

    void onInstallGame(NCGGameInfo gameInfo);

    void onOpenGame(NCGGameInfo gameInfo);

    void onDestroy();

    void onSetPageTitle(String title);

    void onShowRightBarButton(String text, String url, boolean disable);

    boolean onOpenImages(String[] images, int index);

    boolean onOpenWeb(String url);

    NCGGameStatusInfo onGetGameStatusInfo(NCGGameInfo gameInfo);

    boolean onOpenVideo(String url, String title);

    void onShare(NCGShareContent content, NCGCallback<NCGShareResult> resultCallback);
}
