/*
 * Sends ad events to the server as a one-element array under the body key list. Each element holds
 * action, otype ad, src, an optional id and a data object. The public entry points differ only in
 * what they pass to postAdEvent: events built from an InMobiAdInfo carry mode 3 plus its id, extra
 * and callback, while trackAdById carries mode 4 and only the given id. Each call sends its own
 * request, and its result and errors are discarded.
 */
package cn.galbelor.zuiyouLite.ad.tracking;

import android.text.TextUtils;

import cn.galbelor.zuiyouLite.api.ad.AdService;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevio.advertisement.adbasic.bean.ActionsMaxLimit;
import com.solvevio.advertisement.selfsupport.InMobiAdInfo;
import com.solvevio.advertisement.selfsupport.tracker.AdClickTracker;

import rx.Observer;
import rx.schedulers.Schedulers;

public class AdActionReporter {

    public static void trackAd(String action, String src, InMobiAdInfo adInfo) {
        trackAdWithMode(action, src, 0, adInfo);
    }

    public static void trackAdWithMode(String action, String src, int mode, InMobiAdInfo adInfo) {
        trackAdAction(action, src, mode, 0, adInfo);
    }

    /**
     * Routes mode to a different data field per action. For ad_download_click it becomes type; for
     * ad_click it becomes click_src; for any other action both mode and clickType are dropped. For
     * example, ad_click with mode 2 and clickType 1 sends click_src 2 and click_type 1. A null
     * action throws from the string switch.
     */
    public static void trackAdAction(String action, String src, int mode, int clickType, InMobiAdInfo adInfo) {

        switch (action) {
            case "ad_download_click":
                trackAdClick(action, src, 0, clickType, mode, adInfo);
                break;
            case "ad_click":
                trackAdClick(action, src, mode, clickType, 0, adInfo);

                // trackAdClick already skips the server report for a null adInfo, and this check
                // does the same for the click callback URLs handed to AdClickTracker.
                if (adInfo != null) {
                    AdClickTracker.getInstance().track(adInfo.mCallbackHitter, adInfo.clickCbURLs);
                }

                break;
            default:
                trackAdClick(action, src, 0, 0, 0, adInfo);
                break;
        }
    }

    /**
     * Its mode parameter is passed in the click_src position, while the mode field sent to the
     * server is fixed at 3 here.
     */
    private static void trackAdClick(String action, String src, int mode, int clickType, int type, InMobiAdInfo adInfo) {
        if (adInfo == null) return;
        postAdEvent(
                action, src, adInfo.id, 3, "", null, null, null, 0L, adInfo.extra,
                mode, clickType, type,
                adInfo.callback, null
        );
    }

    /**
     * Used for events that carry a slot, a size or an error; a size of 0 and empty strings are
     * left out of the payload.
     */
    public static void trackAdWithSlot(String action, String src, String adSlot, long size, String errCode, String errMsg, InMobiAdInfo adInfo) {
        if (adInfo == null) return;

        postAdEvent(
                action, src, adInfo.id, 3, adSlot, null, errCode, errMsg, size, adInfo.extra,
                0, 0, 0,
                adInfo.callback, null
        );
    }

    /**
     * Needs no ad info object, so it sends only action, src and the id with mode 4; an id of 0 is
     * omitted.
     */
    public static void trackAdById(String action, String src, long id) {
        postAdEvent(
                action, src, id, 4, "", null, null, null, 0L, "",
                0, 0, 0,
                "", null
        );
    }


    /**
     * Never writes zero numbers or null or empty strings, so the server sees those fields as
     * absent rather than as 0 or empty.
     */
    private static void postAdEvent(String action, String src, long id, int mode, String adSlot, String url, String errCode, String errMsg, long size, String extra,
                                    int clickSrc, int clickType, int type,
                                    String callback, ActionsMaxLimit limitAction) {

        // With a limit object, an action already over its limit is dropped before anything is
        // built or sent.
        if (limitAction != null && limitAction.isAdActionOutOfLimit(action)) {
            return;
        }

        try {
            JSONObject oActionObj = new JSONObject();
            final JSONArray actionlist = new JSONArray();

            oActionObj.put("action", action);
            oActionObj.put("otype", "ad");
            oActionObj.put("src", src);
            if (id != 0) {
                oActionObj.put("id", id);
            }

            final JSONObject dataObj = new JSONObject();
            if (mode != 0) {
                dataObj.put("mode", mode);
            }
            if (!TextUtils.isEmpty(adSlot)) {
                dataObj.put("adslot", adSlot);
            }
            if (!TextUtils.isEmpty(extra)) {
                dataObj.put("extra", extra);
            }
            if (!TextUtils.isEmpty(callback)) {
                dataObj.put("callback", callback);
            }

            if (clickSrc != 0) {
                dataObj.put("click_src", clickSrc);
            }
            if (clickType != 0) {
                dataObj.put("click_type", clickType);
            }
            if (type != 0) {
                dataObj.put("type", type);
            }

            if (!TextUtils.isEmpty(url)) {
                dataObj.put("url", url);
            }
            if (!TextUtils.isEmpty(errCode)) {
                dataObj.put("errcode", errCode);
            }
            if (!TextUtils.isEmpty(errMsg)) {
                dataObj.put("errmsg", errMsg);
            }

            if (size != 0) {
                dataObj.put("size", size);
            }

            oActionObj.put("data", dataObj);
            actionlist.add(oActionObj);

            JSONObject body = new JSONObject();
            body.put("list", actionlist);

            // Observes the request's result on a new thread, and every callback is empty, so a
            // failed send is neither retried nor reported.
            RetrofitClient.createServiceProxy(AdService.class).adActions(body).observeOn(Schedulers.newThread()).subscribe(new Observer<Void>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Void aVoid) {

                }
            });
        } catch (Exception ignore) {
        }
    }

}
