/*
 * Sets a global network limit and, in the main process only, starts the ad SDKs and installs two
 * hooks. One is a loader that fetches self-run ads from the server, with two overloads: one
 * returns the raw JSON, the other builds an InMobi ad view. The other is a click tracker that
 * fires monitoring URLs. The adWakeupPending flag is shared state read and cleared by the InMobi
 * load. reportSplashError sends splash failures to AdReporter.
 */
package cn.galbelor.zuiyouLite.sdk;

import android.app.Application;
import android.text.TextUtils;

import cn.melsania.jsbridge.JsBridge;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.ad.AdLoader;
import cn.galbelor.zuiyouLite.ad.AppDownloadListener;
import cn.galbelor.zuiyouLite.ad.SelfSupportAdView;
import cn.galbelor.zuiyouLite.ad.adconfig.AdConfigManager;
import cn.galbelor.zuiyouLite.ad.tracking.AdReporter;
import cn.galbelor.zuiyouLite.api.HttpService;
import cn.galbelor.zuiyouLite.api.ad.AdService;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AbstractAjaxCallback;
import com.solvevio.advertisement.selfsupport.AdDispatcher;
import com.solvevio.advertisement.selfsupport.AdView;
import com.solvevio.advertisement.selfsupport.InMobiAdInfoAd;
import com.solvevio.advertisement.selfsupport.tracker.AdClickTracker;

import okhttp3.ResponseBody;

import rx.Observer;
import rx.Subscriber;

public class AdSdkInitializer {

    /**
     * The ad hooks are installed only in the main process. Otherwise the only effect is the network
     * limit.
     */
    public static void init(Application application, boolean isMainProcess) {
        // Applied before the process check, so it takes effect in every process.
        AbstractAjaxCallback.setNetworkLimit(2);
        if (isMainProcess) {
            // 广告SDK初始化
            AdLoader.initAdSdk(application, new AppDownloadListener(),
                    AdConfigManager.getInstance().getTTAppid(),
                    AdConfigManager.getInstance().getTXAppid(),
                    AdConfigManager.getInstance().getSelfAppid());
            // The dispatcher calls this loader to fetch ads; both overloads call the server
            // through AdService.
            AdDispatcher.setLoader(new AdDispatcher.AdLoader() {
                @Override
                public void load(String appId, String adSlot, final AdDispatcher.LoadCallback callback) {
                    // Requests three ads for the slot and passes the JsBridge user agent as h_ua.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("num", 3);
                    jsonObject.put("appid", appId);
                    jsonObject.put("adslot", adSlot);
                    jsonObject.put("h_ua", JsBridge.getUserAgent(BaseApplication.getAppContext()));
                    // Results arrive on a new thread, so the callback must not touch views
                    // directly.
                    RetrofitClient.createServiceProxy(AdService.class)
                            .fetchAds(jsonObject)
                            .observeOn(rx.schedulers.Schedulers.newThread())
                            .subscribe(new Subscriber<JSONObject>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (callback != null) {
                                        // Any network or parse error reaches the callback as code
                                        // 6001 with the throwable's text.
                                        callback.onError(6001, e.toString());
                                    }
                                }

                                @Override
                                public void onNext(JSONObject jsonObject) {
                                    if (callback != null) {
                                        // The response object is re-serialised, and the dispatcher
                                        // gets it as a JSON string.
                                        callback.onSuccess(jsonObject.toJSONString());
                                    }
                                }
                            });
                }

                /**
                 * 拉取InMobi广告
                 */
                @Override
                public void load(final String posId, final String adSlot, final AdView.AdEventListener listener) {
                    // An empty slot calls onFail and returns without sending a request.
                    if (TextUtils.isEmpty(adSlot)) {
                        if (listener != null) {
                            listener.onFail();
                        }
                        return;
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("num", 1);

                        jsonObject.put("adslot", adSlot);
                        // Resolution is formatted as width x height in pixels, for example
                        // "1080x1920".
                        jsonObject.put("resolution", DimenUtil.getScreenWidth() + "x" + DimenUtil.getScreenHeight());
                        jsonObject.put("h_ua", JsBridge.getUserAgent(BaseApplication.getAppContext()));
                        jsonObject.put("ad_wakeup", adWakeupPending ? 1 : 0);

                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    // Observed on the main thread because onNext builds a SelfSupportAdView and
                    // hands it to the listener.
                    RetrofitClient
                            .createServiceProxy(AdService.class)
                            .getInmobiSplashAds(jsonObject)
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Observer<JSONObject>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    // Code 2203 marks a failed request; a null throwable is
                                    // reported with an empty message.
                                    reportSplashError(adSlot, 2203, 0,
                                            throwable != null ? throwable.getMessage() : "");
                                    if (listener != null) {
                                        listener.onFail();
                                    }
                                }

                                @Override
                                public void onNext(JSONObject jsonObject) {
                                    try {
                                        JSONArray adArray = null;
                                        if (jsonObject != null) {
                                            adArray = jsonObject.getJSONArray("list");
                                        }
                                        // A missing or empty "list" is reported to the listener as
                                        // a failure, without an error report.
                                        if (adArray != null && !adArray.isEmpty()) {
                                            // Only the first ad in the list is used; any others
                                            // are ignored.
                                            InMobiAdInfoAd ad = JSONObject.parseObject(adArray.get(0).toString(), InMobiAdInfoAd.class);
                                            final SelfSupportAdView adView = new SelfSupportAdView(ad);
                                            adView.setListener(listener);
                                            listener.onAdLoaded(adView);
                                        } else {
                                            listener.onFail();
                                        }

                                    } catch (Exception e) {
                                        // Code 2201 marks a response that could not be parsed into
                                        // an ad or view.
                                        reportSplashError(adSlot, 2201, 0, "");
                                        listener.onFail();
                                    }
                                }
                            });
                    // Runs right after subscribing, not when the response arrives, so the flag is
                    // cleared even if this request later fails.
                    adWakeupPending = false;
                }
            });
            // Each click monitoring URL gets a GET request with the app's user agent. The response
            // and any error are discarded.
            AdClickTracker.setCallback(new AdClickTracker.AdClickCallback() {
                @Override
                public void onTrack(String monitoringURL) {
                    // Both the request and its result stay on IO threads, since nothing is shown.
                    RetrofitClient.createServiceProxy(HttpService.class)
                            .rxGet(monitoringURL, JsBridge.getUserAgent(BaseApplication.getAppContext()))
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.schedulers.Schedulers.io())
                            .subscribe(new Observer<ResponseBody>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable throwable) {
                                }

                                @Override
                                public void onNext(ResponseBody responseBody) {
                                }
                            });
                }
            });
        }
    }

    /**
     * 完全自营开屏广告唤醒状态
     */
    private static boolean adWakeupPending = true;

    /**
     * 自营开屏广告错误日志上报
     *
     * @param adSlot  广告ID
     * @param code    错误码
     * @param errCode 媒体返回错误码信息
     * @param message 媒体返回错误信息
     */
    public static void reportSplashError(String adSlot, int code, int errCode, String message) {
        // The report always carries source "splash" and mode 3. code is this app's error code, and
        // err_code is the one returned by the media.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adslot", adSlot);
            jsonObject.put("code", code);
            jsonObject.put("source", "splash");
            jsonObject.put("err_code", errCode);
            jsonObject.put("mode", 3);
            jsonObject.put("message", message);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // The assembled JSON is handed to AdReporter, which does the sending.
        AdReporter.getInstance().reportException2(jsonObject);
    }
}
