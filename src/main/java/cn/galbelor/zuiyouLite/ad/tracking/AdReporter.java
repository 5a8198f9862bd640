/*
 * Builds ad tracking payloads as fastjson objects and posts them through the AdService Retrofit
 * proxy, logging network errors without retrying. Most senders wrap one event item in a top-level
 * {"list":[...]}. reportAdAction, reportAdActionWithDuration and reportEvent post to ad, while
 * reportAdEventWithCallback and reportH5Load go through postAdActions to adActions. reportFill
 * goes through reportException2, which wraps its payload under an "exception" key, as
 * SplashErrorReporter's reports do. AdReporter keeps no state beyond its instance, so the lazily
 * created singleton only gives callers a shared entry point, and every subscription ignores the
 * response.
 */
package cn.galbelor.zuiyouLite.ad.tracking;

import android.text.TextUtils;

import cn.galbelor.zuiyouLite.api.ad.AdService;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.report.reporter.IdGenerator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.solvevio.advertisement.adbasic.bean.ActionsMaxLimit;
import com.solvevio.advertisement.adbasic.bean.AdCodeMap;
import com.solvevio.advertisement.selfsupport.InMobiAdInfo;
import com.solvevio.components.log.Logger;

import java.util.List;

import rx.Observer;
import rx.Subscriber;

public class AdReporter {


    private static AdReporter instance;

    private AdReporter() {
    }

    /**
     * Creates the instance on first call; the inner check stops two threads that both saw null
     * from each creating one.
     */
    public static AdReporter getInstance() {
        if (instance == null) {
            synchronized (AdReporter.class) {
                if (instance == null) {
                    instance = new AdReporter();
                }
            }
        }
        return instance;
    }


    /**
     * Posts one ad action for adInfo to the ad endpoint; a null adInfo sends nothing. The item has
     * action "ad", src "index", a fresh log_id, and data {type:1, id, actions:[action], extra}.
     * otype is "video" when adInfo.mode is 1 and "img" otherwise, so a mode of 2 reports as an
     * image.
     */
    public static void reportAdAction(InMobiAdInfo adInfo, int action) {
        if (adInfo == null) return;
        try {
            JSONObject json = new JSONObject();
            json.put("type", 1);
            json.put("id", adInfo.id);

            JSONArray actions = new JSONArray();
            actions.add(action);
            json.put("actions", actions);
            json.put("extra", adInfo.extra);

            boolean isVideo = adInfo.mode == 1;
            JSONObject item = new JSONObject();
            item.put("otype", isVideo ? "video" : "img");
            item.put("action", "ad");
            item.put("src", "index");
            item.put("data", json);
            item.put("log_id", IdGenerator.getInstance().nextId());

            Logger.info("report api");

            JSONArray jsonArray = new JSONArray();
            jsonArray.add(item);

            JSONObject result = new JSONObject();
            result.put("list", jsonArray);
            // observeOn moves the subscriber callbacks onto a new thread; errors are only logged.
            RetrofitClient.createServiceProxy(AdService.class).ad(result)
                    .observeOn(rx.schedulers.Schedulers.newThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e("AdState", e);
                        }

                        @Override
                        public void onNext(Void aVoid) {
                        }
                    });
        } catch (Exception exception) {
            // If building the JSON or creating the service fails, the failure is logged and the
            // event is dropped.
            Logger.e(exception);
        }
    }

    /**
     * Sends the same payload as reportAdAction plus data.duration, which is passed through
     * unchanged; for example, 3000L is sent as 3000.
     */
    public static void reportAdActionWithDuration(InMobiAdInfo adInfo, int action, long duration) {
        if (adInfo == null) return;
        try {
            JSONObject json = new JSONObject();
            json.put("type", 1);
            json.put("id", adInfo.id);

            JSONArray actions = new JSONArray();
            actions.add(action);
            json.put("actions", actions);
            json.put("extra", adInfo.extra);
            json.put("duration", duration);

            boolean isVideo = adInfo.mode == 1;
            JSONObject item = new JSONObject();
            item.put("otype", isVideo ? "video" : "img");
            item.put("action", "ad");
            item.put("src", "index");
            item.put("data", json);
            item.put("log_id", IdGenerator.getInstance().nextId());

            Logger.info("report api");

            JSONArray jsonArray = new JSONArray();
            jsonArray.add(item);

            JSONObject result = new JSONObject();
            result.put("list", jsonArray);

            RetrofitClient.createServiceProxy(AdService.class).ad(result)
                    .observeOn(rx.schedulers.Schedulers.newThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e("AdState", e);
                        }

                        @Override
                        public void onNext(Void aVoid) {
                        }
                    });
        } catch (Exception e) {
            Logger.e("AdState", e);
        }
    }

    /**
     * Impression event, sent with ctype 20.
     */
    public void reportImpression(long id, int mode, boolean type_video, Object tag, int type, String adSlot, String extra) {
        reportEvent(20, id, mode, type_video, tag, type, adSlot, extra);
    }

    /**
     * Click event, sent with ctype 21.
     */
    public void reportAdClick(long id, int mode, boolean type_video, Object tag, int type, String adSlot, String extra) {
        reportEvent(21, id, mode, type_video, tag, type, adSlot, extra);
    }

    /**
     * Builds data with actions:[mode], ctype, a "mode" key taken from the type argument, adslot
     * and id. tag and extra are added only when non-null, and otype follows type_video. Example:
     * reportAdClick(7, 3, true, null, 1, "s", null) sends data {actions:[3], ctype:21, mode:1,
     * adslot:"s", id:7} with otype "video".
     */
    public void reportEvent(int ctype, long id, int mode, boolean type_video, Object tag, int type, String adSlot, String extra) {
        try {
            JSONObject json = new JSONObject();
            JSONArray action = new JSONArray();
            action.add(mode);
            json.put("actions", action);
            json.put("ctype", ctype);
            json.put("mode", type);
            json.put("adslot", adSlot);
            json.put("id", id);
            if (tag != null)
                json.put("tag", tag);
            if (extra != null) {
                json.put("extra", extra);
            }
            JSONArray list = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("data", json);
            item.put("action", "ad");
            item.put("otype", type_video ? "video" : "img");
            item.put("src", "index");
            item.put("log_id", IdGenerator.getInstance().nextId());
            list.add(item);
            JSONObject result = new JSONObject();
            result.put("list", list);
            RetrofitClient.createServiceProxy(AdService.class).ad(result)
                    .observeOn(rx.schedulers.Schedulers.newThread())
                    .subscribe(new Observer<Void>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e("AdState", e);
                        }

                        @Override
                        public void onNext(Void aVoid) {
                        }
                    });
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Wraps data under "exception". Unlike the other senders, no rx.schedulers.Schedulers step is applied before
     * subscribing.
     */
    public void reportException2(JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("exception", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the put fails, the empty wrapper is still sent; errors from the call are only logged.
        RetrofitClient.createServiceProxy(AdService.class).reportException(json)
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("AdState", e);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });
    }

    /**
     * Static sender for the adActions endpoint, posting json exactly as given; the instance
     * methods below reach it through getInstance().
     */
    public static void postAdActions(JSONObject json) {
        RetrofitClient.createServiceProxy(AdService.class).adActions(json)
                .observeOn(rx.schedulers.Schedulers.newThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("AdState", e);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });
    }

    /**
     * Sends a fill report {etype:"fill", source:"feed", list, extra:fill_id} through
     * reportException2, so it arrives wrapped under "exception". The list key is left out when
     * adCodeMaps is null or empty.
     */
    public void reportFill(List<AdCodeMap> adCodeMaps, String fill_id) {
        JSONObject json = new JSONObject();
        try {
            json.put("etype", "fill");
            json.put("source", "feed");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (adCodeMaps != null && !adCodeMaps.isEmpty()) {
            JSONArray list = new JSONArray();
            for (AdCodeMap map : adCodeMaps) {
                JSONObject item = new JSONObject();
                try {
                    item.put("adslot", map.adslot);
                    item.put("mode", map.mode);
                    item.put("succ", map.succ);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                list.add(item);

                // Entries are added up to and including the first successful slot. Example: maps
                // with succ 0, 1, 0 produce a two-entry list; if no map has succ 1, every entry is
                // listed.
                if (map.succ == 1) {
                    break;
                }
            }

            try {
                json.put("list", list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            json.put("extra", fill_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getInstance().reportException2(json);
    }

    /**
     * Same as reportAdEventWithCallback with an empty callback, so no callback key is sent.
     */
    public void reportAdEvent(String event,
                              String action_src,
                              long ad_id,
                              int ad_mode,
                              String ad_slot,
                              String extra,
                              ActionsMaxLimit maxLimit) {
        reportAdEventWithCallback(event, action_src, ad_id, ad_mode, ad_slot, extra, "", maxLimit);
    }

    public void reportAdEventWithCallback(String event,
                                          String action_src,
                                          long ad_id,
                                          int ad_mode,
                                          String ad_slot,
                                          String extra,
                                          String callback,
                                          ActionsMaxLimit maxLimit) {
        // A null maxLimit means no cap; when the event is over its limit, nothing is sent.
        if (maxLimit != null) {
            if (maxLimit.isAdActionOutOfLimit(event)) {
                return;
            }
        }

        try {
            JSONObject json = new JSONObject();
            JSONArray list = new JSONArray();
            // Unlike the items posted to ad, here the event name goes in action and otype is fixed
            // to "ad".
            json.put("action", event);
            json.put("otype", "ad");
            json.put("src", action_src);
            // A zero id and a zero mode count as absent and are left out, as are empty slot, extra
            // and callback strings. Example: ad_id 0, ad_mode 2 and ad_slot "" give data {mode:2}
            // with no top-level id.
            if (ad_id != 0) {
                json.put("id", ad_id);
            }
            JSONObject data = new JSONObject();
            if (ad_mode != 0) {
                data.put("mode", ad_mode);
            }

            if (!TextUtils.isEmpty(ad_slot)) {
                data.put("adslot", ad_slot);
            }

            if (!TextUtils.isEmpty(extra)) {
                data.put("extra", extra);
            }

            if (!TextUtils.isEmpty(callback)) {
                data.put("callback", callback);
            }

            json.put("data", data);
            list.add(json);
            JSONObject result = new JSONObject();
            result.put("list", list);
            getInstance().postAdActions(result);
        } catch (Exception exception) {
            Logger.e(exception);
        }
    }


    /**
     * Reports a landing-page load as action "ad_h5_load". Each timestamp equal to 0 and each empty
     * url or message is left out, so only the stages that were recorded are sent.
     */
    public void reportH5Load(String action_src, String url, long startTime, long successTime,
                             long failedTime, long leaveTime, String failedMsg) {
        try {
            JSONObject json = new JSONObject();
            JSONArray list = new JSONArray();
            json.put("action", "ad_h5_load");
            json.put("otype", "ad");
            json.put("src", action_src);
            JSONObject data = new JSONObject();

            if (!TextUtils.isEmpty(url)) {
                data.put("h5_url", url);
            }

            if (startTime != 0) {
                data.put("load_start_time", startTime);
            }

            if (successTime != 0) {
                data.put("load_success_time", successTime);
            }

            if (failedTime != 0) {
                data.put("load_failed_time", failedTime);
            }

            if (leaveTime != 0) {
                data.put("leave_time", leaveTime);
            }

            if (!TextUtils.isEmpty(failedMsg)) {
                data.put("load_failed_msg", failedMsg);
            }

            json.put("data", data);
            list.add(json);
            JSONObject result = new JSONObject();
            result.put("list", list);
            // Any exception here is swallowed without logging.
            getInstance().postAdActions(result);
        } catch (Exception exception) {
        }
    }

}
