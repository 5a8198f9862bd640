/*
 * Implements the AdTracker callbacks by sending each ad event along two paths. The first is an
 * event to the Analytics library, with the ad's matching monitor URL list attached when one exists
 * and its ex value as a parameter. The second is a server report through AdActionReporter or
 * AdReporter. Each handler returns at once on a null adInfo, so neither path fires then. The
 * Analytics calls all use the same tracker name and the same first argument to track, and differ
 * only in the action name and the URL list.
 */
package cn.galbelor.zuiyouLite.ad.tracking;

import cn.galbelor.base.BaseApplication;

import com.solvevio.advertisement.adbasic.bean.ActionsMaxLimit;
import com.solvevio.advertisement.selfsupport.InMobiAdInfo;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.Tracker;

import java.util.List;

/**
 * Miui广告事件上报（miui统计 + 服务端）
 */
public class MiuiAdEventTracker implements AdTracker {

    /**
     * Click callback URLs go out twice here: as the Analytics monitor list, and, through
     * trackAdAction with ad_click, to AdClickTracker.
     */
    @Override
    public void onAdClick(InMobiAdInfo adInfo, String src, int mode, int clickType, List<String> resultList) {
        if (adInfo == null) return;

        Analytics analytics = Analytics.getInstance(BaseApplication.getAppContext());
        AdAction action = Actions.newAdAction("CLICK");
        action.addAdMonitor(adInfo.clickCbURLs);
        Tracker tracker = analytics.getTracker("systemadsolution_commonadevents");
        tracker.track("com.miui.systemAdSolution", action.addParam("ex", adInfo.ex));

        AdActionReporter.trackAdAction("ad_click", src, mode, clickType, adInfo);
    }

    @Override
    public void onH5Load(String action, String id, long loadUrlTime, long loadTime, long minLoadTime, long maxLoadTime, String url) {

    }

    @Override
    public void onDownloadCreate(InMobiAdInfo adInfo, String source, int mode) {
        if (adInfo == null) return;

        Analytics analytics = Analytics.getInstance(BaseApplication.getAppContext());
        AdAction action = Actions.newAdAction("APP_START_DOWNLOAD");
        action.addAdMonitor(adInfo.startDownloadUrls);
        Tracker tracker = analytics.getTracker("systemadsolution_commonadevents");
        tracker.track("com.miui.systemAdSolution", action.addParam("ex", adInfo.ex));

        // Passes the download URL in the adSlot position and mode in the size position, so they
        // arrive as adslot and size in the server data; a mode of 0 leaves size out.
        AdActionReporter.trackAdWithSlot("ad_download_create", source, adInfo.download_url, mode, null, null, adInfo);
    }

    @Override
    public void onDownloadEnd(InMobiAdInfo adInfo, String source) {
        if (adInfo == null) return;

        Analytics analytics = Analytics.getInstance(BaseApplication.getAppContext());
        AdAction action = Actions.newAdAction("APP_DOWNLOAD_SUCCESS");
        action.addAdMonitor(adInfo.finishDownloadUrls);
        Tracker tracker = analytics.getTracker("systemadsolution_commonadevents");
        tracker.track("com.miui.systemAdSolution", action.addParam("ex", adInfo.ex));

        // Size is 0 here, so the server data for this event has adslot but no size.
        AdActionReporter.trackAdWithSlot("ad_download_end", source, adInfo.download_url, 0L, null, null, adInfo);
    }

    @Override
    public void onInstall(InMobiAdInfo adInfo, String source) {
        if (adInfo == null) return;

        Analytics analytics = Analytics.getInstance(BaseApplication.getAppContext());
        AdAction action = Actions.newAdAction("APP_INSTALL_START");
        action.addAdMonitor(adInfo.startInstallUrls);
        Tracker tracker = analytics.getTracker("systemadsolution_commonadevents");
        tracker.track("com.miui.systemAdSolution", action.addParam("ex", adInfo.ex));

        AdActionReporter.trackAd("ad_install", source, adInfo);
    }

    @Override
    public void onClickPlay(InMobiAdInfo adInfo, String source) {

    }

    /**
     * Sends install-success events on both paths, with the finish-install monitor URLs attached to
     * the Analytics event.
     */
    @Override
    public void onAdClose(InMobiAdInfo adInfo, String source) {
        if (adInfo == null) return;

        Analytics analytics = Analytics.getInstance(BaseApplication.getAppContext());
        AdAction action = Actions.newAdAction("APP_INSTALL_SUCCESS");
        action.addAdMonitor(adInfo.finishInstallUrls);
        Tracker tracker = analytics.getTracker("systemadsolution_commonadevents");
        tracker.track("com.miui.systemAdSolution", action.addParam("ex", adInfo.ex));

        AdActionReporter.trackAd("ad_install_success", source, adInfo);
    }

    @Override
    public void onDownloadFailed(InMobiAdInfo adInfo, String source, String message) {
        if (adInfo == null) return;

        Analytics analytics = Analytics.getInstance(BaseApplication.getAppContext());
        AdAction action = Actions.newAdAction("APP_DOWNLOAD_FAIL");
        Tracker tracker = analytics.getTracker("systemadsolution_commonadevents");
        tracker.track("com.miui.systemAdSolution", action.addParam("ex", adInfo.ex));

        // No monitor URLs are attached for a failed download. The message is sent as errmsg, with
        // no errcode.
        AdActionReporter.trackAdWithSlot("ad_download_failed", source, adInfo.download_url, 0L, null, message, adInfo);
    }

    @Override
    public void onAuxiliaryImpression(InMobiAdInfo adInfo, String source, long adId, int adSource, String positionId, String ex, String cbURLs, ActionsMaxLimit limitAction) {
        if (adInfo == null) return;

        // The Analytics VIEW event is sent when there is no limit object or when
        // ad_view_impression is still under its limit. The server report below is made either way,
        // with the limit object passed along.
        if (limitAction == null || !limitAction.isAdActionOutOfLimit("ad_view_impression")) {
            Analytics analytics = Analytics.getInstance(BaseApplication.getAppContext());
            AdAction action = Actions.newAdAction("VIEW");
            action.addAdMonitor(adInfo.impression_urls);
            Tracker tracker = analytics.getTracker("systemadsolution_commonadevents");
            tracker.track("com.miui.systemAdSolution", action.addParam("ex", adInfo.ex));
        }

        // The server report uses the separate adId, ex and cbURLs arguments rather than the values
        // in adInfo; adInfo itself feeds only the Analytics event.
        AdReporter.getInstance().reportAdEventWithCallback("ad_view_impression", source, adId, adSource, positionId, ex, cbURLs, limitAction);
    }

    @Override
    public void onViewImpression(InMobiAdInfo adInfo, String source, long adId, int adSource, String positionId, String ex, String cbURLs, ActionsMaxLimit limitAction) {

    }

    @Override
    public void onImpression(InMobiAdInfo adInfo, String source, long adId, int adSource, String positionId, String ex, String cbURLs, ActionsMaxLimit limitAction) {

    }

    @Override
    public void onAdSkip(InMobiAdInfo adInfo, String source) {
        if (adInfo == null) return;

        // Like onDownloadFailed, this attaches no monitor URLs, and it reports a download cancel
        // on both paths.
        Analytics analytics = Analytics.getInstance(BaseApplication.getAppContext());
        AdAction action = Actions.newAdAction("APP_DOWNLOAD_CANCEL");
        Tracker tracker = analytics.getTracker("systemadsolution_commonadevents");
        tracker.track("com.miui.systemAdSolution", action.addParam("ex", adInfo.ex));

        AdActionReporter.trackAd("ad_download_cancel", source, adInfo);
    }

    @Override
    public void onDownloadClick(InMobiAdInfo adInfo, String source, int mode) {

    }
}
