/*
 * Routes the click, play, download and install callbacks to AdActionReporter, and the two main
 * impression callbacks and landing-page loads to AdReporter. Auxiliary impression, close and skip
 * report nothing.
 */
package cn.galbelor.zuiyouLite.ad.tracking;

import com.solvevio.advertisement.adbasic.bean.ActionsMaxLimit;
import com.solvevio.advertisement.selfsupport.InMobiAdInfo;

import java.util.List;

public class DefaultAdTracker implements AdTracker {

    @Override
    public void onAdClick(InMobiAdInfo adInfo, String src, int info, int clickType, List<String> trackLog) {
        // The click region and click type are passed straight through; trackLog is not sent.
        AdActionReporter.trackAdAction("ad_click", src, info, clickType, adInfo);
    }

    @Override
    public void onClickPlay(InMobiAdInfo adInfo, String postId) {
        AdActionReporter.trackAd("ad_click_play", postId, adInfo);
    }

    @Override
    public void onDownloadClick(InMobiAdInfo adInfo, String postId, int info) {
        // Uses neither postId nor the duration argument; the source is always "feed" and the mode
        // always 1.
        AdActionReporter.trackAdWithMode("ad_download_click", "feed", 1, adInfo);
    }

    @Override
    public void onDownloadCreate(InMobiAdInfo adInfo, String postId, int downloadId) {
        // adInfo must be non-null because download_url is read directly; the download id goes in
        // the slot after the URL.
        AdActionReporter.trackAdWithSlot(
                "ad_download_create", postId, adInfo.download_url, downloadId, null, null, adInfo);
    }

    @Override
    public void onDownloadEnd(InMobiAdInfo adInfo, String postId) {
        // Same shape as download creation, with 0 in place of the download id.
        AdActionReporter.trackAdWithSlot(
                "ad_download_end", postId, adInfo.download_url, 0L, null, null, adInfo);
    }

    @Override
    public void onInstall(InMobiAdInfo adInfo, String postId) {
        AdActionReporter.trackAd("ad_install", postId, adInfo);
    }

    @Override
    public void onDownloadFailed(InMobiAdInfo adInfo, String postId, String msg) {
        // The failure message fills the argument that is null for create and end.
        AdActionReporter.trackAdWithSlot("ad_download_failed", postId, adInfo.download_url, 0L, null, msg, adInfo);
    }

    @Override
    public void onImpression(
            InMobiAdInfo adInfo,
            String postId,
            long ad_id,
            int ad_mode,
            String ad_slot,
            String log_id,
            String callback,
            ActionsMaxLimit maxLimit) {
        // log_id is forwarded in the extra position, so it is sent as data.extra and left out when
        // empty; the limit check happens inside AdReporter.
        AdReporter.getInstance().reportAdEventWithCallback("ad_impression", postId, ad_id,
                ad_mode, ad_slot, log_id, callback, maxLimit);
    }

    @Override
    public void onViewImpression(
            InMobiAdInfo adInfo,
            String postId,
            long ad_id,
            int ad_mode,
            String ad_slot,
            String log_id,
            String callback,
            ActionsMaxLimit maxLimit) {
        // Same as onImpression except for the event name "ad_view_impression".
        AdReporter.getInstance().reportAdEventWithCallback("ad_view_impression", postId, ad_id,
                ad_mode, ad_slot, log_id, callback, maxLimit);
    }

    @Override
    public void onH5Load(String action_src, String url, long startTime, long successTime,
                         long failedTime, long leaveTime, String failedMsg) {
        AdReporter.getInstance().reportH5Load(action_src, url, startTime,
               successTime, failedTime, leaveTime, failedMsg);
    }

    @Override
    public void onAuxiliaryImpression(InMobiAdInfo adInfo, String postId, long ad_id, int ad_mode, String ad_slot, String log_id, String callback, ActionsMaxLimit maxLimit) {

    }

    @Override
    public void onAdClose(InMobiAdInfo adInfo, String postId) {

    }

    @Override
    public void onAdSkip(InMobiAdInfo adInfo, String postId) {

    }
}
