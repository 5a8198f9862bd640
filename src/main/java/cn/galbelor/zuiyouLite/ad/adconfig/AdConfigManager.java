/*
 * Keeps the current ad configuration in memory and mirrors it as a JSON string in the ad
 * preferences. The first getInstance call creates the singleton. Its constructor restores the
 * cached JSON and then preloads feed ads for each enabled provider on an IO thread, so preloading
 * uses whatever was cached from an earlier fetch. checkNewAdCfg fetches a fresh config from the
 * server and, on the main thread, writes it to preferences and swaps it into mAdConfigJson. The
 * getters read mAdConfigJson on each call and fall back to false, an empty string or null when the
 * config or the section is absent.
 */
package cn.galbelor.zuiyouLite.ad.adconfig;

import android.support.annotation.Keep;

import cn.galbelor.zuiyouLite.ad.AdLoader;
import cn.galbelor.zuiyouLite.api.config.ConfigApi;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.json.AdSplashInfo;

import com.alibaba.fastjson.JSON;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solvevio.advertisement.FeedSdkAdConfig;
import com.solvevio.components.log.Logger;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 广告配置管理
 */
@Keep
public class AdConfigManager {
    /**
     * Preference key that holds the whole config as fastjson output; loadCache reads it and
     * updateConfig overwrites it.
     */
    private static String KEY_AD_CONFIG = "KEY_AD_CFG_INFONSTRING";
    public static String KEY_AD_DISPLAY_TIME = "KEY_AD_DISPLAY_TIME";
    private static AdConfigManager sInstance = null;
    /**
     * Stays null until a cached or fetched config parses. Every getter checks it first, and it is
     * replaced as a whole object rather than edited in place.
     */
    private AdConfigJson mAdConfigJson = null;

    /**
     * Order matters: loadCache must run first, because preLoadFeedAds reads mAdConfigJson through
     * the getters to decide which slots to preload.
     */
    private AdConfigManager() {
        loadCache();
        preLoadFeedAds();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance, which also keeps the
     * cache load and preload from running twice.
     */
    public static synchronized AdConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdConfigManager();
        }
        return sInstance;
    }

    /**
     * Same pattern as the other provider getters: a missing config or a missing provider section
     * counts as disabled.
     */
    public boolean isTTAdEnable() {
        if (mAdConfigJson != null && mAdConfigJson.adFeedTTCfg != null) {
            return mAdConfigJson.adFeedTTCfg.enable;
        }
        return false;
    }

    public String getTTAppid() {
        if (mAdConfigJson != null && mAdConfigJson.adFeedTTCfg != null) {
            return mAdConfigJson.adFeedTTCfg.appid;
        }
        return "";
    }

    public String getSelfAppid() {
        if (mAdConfigJson != null && mAdConfigJson.adFeedSelfCfg != null) {
            return mAdConfigJson.adFeedSelfCfg.appid;
        }
        return "";
    }

    public boolean isTXAdEnable() {
        if (mAdConfigJson != null && mAdConfigJson.adFeedTXCfg != null) {
            return mAdConfigJson.adFeedTXCfg.enable;
        }
        return false;
    }

    public boolean isSelfAdEnable() {
        if (mAdConfigJson != null && mAdConfigJson.adFeedSelfCfg != null) {
            return mAdConfigJson.adFeedSelfCfg.enable;
        }
        return false;
    }

    public boolean isBaiduAdEnable() {
        if (mAdConfigJson != null && mAdConfigJson.adFeedBaiduCfg != null) {
            return mAdConfigJson.adFeedBaiduCfg.enable;
        }
        return false;
    }

    public String getTXAppid() {
        if (mAdConfigJson != null && mAdConfigJson.adFeedTXCfg != null) {
            return mAdConfigJson.adFeedTXCfg.appid;
        }
        return "";
    }

    /**
     * Builds a new FeedSdkAdConfig on each call from the TT section, and returns null rather than
     * an empty config when that section is missing.
     */
    public FeedSdkAdConfig getTTCfg() {
        if (mAdConfigJson != null && mAdConfigJson.adFeedTTCfg != null) {
            return mAdConfigJson.adFeedTTCfg.toFeedSdkAdConfig();
        }
        return null;
    }

    public FeedSdkAdConfig getTXCfg() {
        if (mAdConfigJson != null && mAdConfigJson.adFeedTXCfg != null) {
            return mAdConfigJson.adFeedTXCfg.toFeedSdkAdConfig();
        }
        return null;
    }

    public FeedSdkAdConfig getSelfCfg() {
        if (mAdConfigJson != null && mAdConfigJson.adFeedSelfCfg != null) {
            return mAdConfigJson.adFeedSelfCfg.toFeedSdkAdConfig();
        }
        return null;
    }

    public FeedSdkAdConfig getBaiduCfg() {
        if (mAdConfigJson != null && mAdConfigJson.adFeedBaiduCfg != null) {
            return mAdConfigJson.adFeedBaiduCfg.toFeedSdkAdConfig();
        }
        return null;
    }

    public AdSplashInfo getAdSplashCfg() {
        if (mAdConfigJson != null && mAdConfigJson.adSplashCfg != null) {
            return mAdConfigJson.adSplashCfg;
        }
        return null;
    }

    /**
     * Returns the list held in the config itself, or null when no whitelist was received.
     */
    public List<AdDeeplinkInfo> getAdDeeplinkCfg() {
        if (mAdConfigJson != null && mAdConfigJson.adCommon != null && mAdConfigJson.adCommon.adDeeplinkInfoList != null) {
            return mAdConfigJson.adCommon.adDeeplinkInfoList;
        }
        return null;
    }

    /**
     * Only an auto_voice of exactly 1 enables it; for example, 0, 2 or a missing feed_hard block
     * all give false.
     */
    public boolean isFeedHardAutoVoice() {
        if (mAdConfigJson != null && mAdConfigJson.adCommon != null && mAdConfigJson.adCommon.adFeedHard != null) {
            return mAdConfigJson.adCommon.adFeedHard.autoVoice == 1;
        }
        return false;
    }

    public boolean isNewButtonStyle() {
        if (mAdConfigJson != null && mAdConfigJson.adCommon != null && mAdConfigJson.adCommon.adFeedHard != null) {
            return mAdConfigJson.adCommon.adFeedHard.buttonStyle == 1;
        }
        return false;
    }

    /**
     * Restores the config saved by updateConfig. A parse exception is printed and then treated
     * like a missing config.
     */
    private void loadCache() {
        try {
            String strCfg = CacheConfig.getAdConfigPrefs().getString(KEY_AD_CONFIG, "");
            mAdConfigJson = JSON.parseObject(strCfg, AdConfigJson.class);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            mAdConfigJson = null;
        }
        // When nothing usable was restored, the stored value is reset to an empty string, so a
        // broken cached value is not parsed again on later starts.
        if (mAdConfigJson == null) {
            CacheConfig.getAdConfigPrefs().edit().putString(KEY_AD_CONFIG, "").apply();
        }
    }

    /**
     * Requests the ad config from the server, sending force true as 1 and false as 0. The request
     * runs on an IO thread and the result is handled on the main thread. Errors are dropped, which
     * leaves the current in-memory and cached config unchanged.
     */
    public void checkNewAdCfg(boolean force) {
        ConfigApi mConfigApi = new ConfigApi();
        int _force = 0;
        if (force) {
            _force = 1;
        }
        mConfigApi.fetchAdConfig(_force)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdConfigJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(AdConfigJson adConfigJson) {
                        updateConfig(adConfigJson);
                    }

                    // Ignores a null response. Otherwise it persists the config first and then
                    // makes it current, so a later loadCache restores the same data the getters
                    // now return.
                    private void updateConfig(AdConfigJson adConfigJson) {
                        if (adConfigJson != null) {
                            String strCfg = JSON.toJSONString(adConfigJson);
                            CacheConfig.getAdConfigPrefs().edit().putString(KEY_AD_CONFIG, strCfg).apply();
                            mAdConfigJson = adConfigJson;
                        }
                    }
                });
    }

    /**
     * Runs on an IO thread and goes through the four providers in the order TT, TX, Baidu, self.
     * For each, it calls the matching AdLoader preload once per slot id in that provider's
     * andcodes list. A provider is skipped when it is disabled, when its section is absent, or
     * when its slot list is null or empty.
     */
    private void preLoadFeedAds() {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                subscriber.onStart();

                Logger.e("dev-test", "----------preLoadFeedAds---------");

                //提前拉取广告
                if (isTTAdEnable()) {
                    FeedSdkAdConfig ttCfg = getTTCfg();
                    if (ttCfg != null && ttCfg.andcodes != null && !ttCfg.andcodes.isEmpty()) {
                        for (String slotId : ttCfg.andcodes) {
                            Logger.e("dev-test", "--------preLoadFeedAds------头条广告--：" + slotId);
                            AdLoader.preloadTTAd(slotId);
                        }
                    }
                }
                if (isTXAdEnable()) {
                    FeedSdkAdConfig txCfg = getTXCfg();
                    if (txCfg != null && txCfg.andcodes != null && !txCfg.andcodes.isEmpty()) {
                        for (String slotId : txCfg.andcodes) {
                            Logger.e("dev-test", "--------preLoadFeedAds------腾讯广告--：" + slotId);
                            AdLoader.preloadTXAd(slotId);
                        }
                    }
                }
                if (isBaiduAdEnable()) {
                    FeedSdkAdConfig baiduCfg = getBaiduCfg();
                    if (baiduCfg != null && baiduCfg.andcodes != null && !baiduCfg.andcodes.isEmpty()) {
                        for (String slotId : baiduCfg.andcodes) {
                            Logger.e("dev-test", "--------preLoadFeedAds------百度广告--：" + slotId);
                            AdLoader.preloadBaiduAd(slotId);
                        }
                    }
                }
                if (isSelfAdEnable()) {
                    FeedSdkAdConfig selfCfg = getSelfCfg();
                    if (selfCfg != null && selfCfg.andcodes != null && !selfCfg.andcodes.isEmpty()) {
                        for (String slotId : selfCfg.andcodes) {
                            Logger.e("dev-test", "--------preLoadFeedAds------自营广告--：" + slotId);
                            AdLoader.preloadSelfAd(slotId);
                        }
                    }
                }

                // Completion is the only signal sent, since no item is emitted, and the subscriber
                // below ignores every callback.
                subscriber.onCompleted();
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void jsonObject) {

                    }

                });
    }

}
