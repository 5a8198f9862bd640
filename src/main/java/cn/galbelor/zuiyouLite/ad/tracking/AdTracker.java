/*
 * Declares the callbacks an ad fires over its lifecycle: clicks, play, the download and install
 * steps, close, skip, three kinds of impression, and landing-page loads. AdTrackerFactory chooses
 * the implementation by channel guid. The impression callbacks take an ActionsMaxLimit, which
 * DefaultAdTracker passes on to AdReporter to cap repeated events.
 */
package cn.galbelor.zuiyouLite.ad.tracking;

import com.solvevio.advertisement.adbasic.bean.ActionsMaxLimit;
import com.solvevio.advertisement.selfsupport.InMobiAdInfo;

import java.util.List;

public interface AdTracker {

    void onClickPlay(InMobiAdInfo adInfo, String postId);
    void onDownloadClick(InMobiAdInfo adInfo, String postId, int duration);
    void onAdClick(InMobiAdInfo adInfo, String postId, int clickRegion, int clickType, List<String> trackLog);
    void onDownloadEnd(InMobiAdInfo adInfo, String postId);
    void onDownloadCreate(InMobiAdInfo adInfo, String postId, int downloadId);
    void onInstall(InMobiAdInfo adInfo, String postId);
    void onAdClose(InMobiAdInfo adInfo, String postId);
    void onAdSkip(InMobiAdInfo adInfo, String postId);
    /**
     * The three impression callbacks share one parameter list; DefaultAdTracker sends log_id as
     * the event's extra.
     */
    void onImpression(InMobiAdInfo adInfo, String postId, long ad_id, int ad_mode, String ad_slot, String log_id, String callback, ActionsMaxLimit actionsMaxLimit);
    void onViewImpression(InMobiAdInfo adInfo, String postId, long ad_id, int ad_mode, String ad_slot, String log_id, String callback, ActionsMaxLimit actionsMaxLimit);
    void onAuxiliaryImpression(InMobiAdInfo adInfo, String postId, long ad_id, int ad_mode, String ad_slot, String log_id, String callback, ActionsMaxLimit actionsMaxLimit);

    void onDownloadFailed(InMobiAdInfo adInfo, String postId, String msg);
    void onH5Load(String action_src, String url, long startTime, long successTime,
                  long failedTime, long leaveTime, String failedMsg);
}
