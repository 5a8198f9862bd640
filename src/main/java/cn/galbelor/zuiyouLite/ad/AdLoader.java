/*
 * Keeps one AdCache loader per SDK type and slot id in a process-wide map, creating it on first
 * use through AdFactory and reusing it for both preloading and polling. loadFirstAd walks an
 * ordered list of AdCodeMap entries, skips invalid or disabled ones, and returns the first ad any
 * matching loader already holds, tagged with its code map. loadAdFromJson and fillPlaceholder take
 * that list from server JSON or a stored ad, report the fill, and copy JSON fields or old extra
 * data onto the result. initAdSdk stores the context and ids in AdConfig for the loaders.
 */
package cn.galbelor.zuiyouLite.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.galbelor.zuiyouLite.ad.adconfig.AdConfigManager;
import cn.galbelor.zuiyouLite.ad.newTTAd.AdLoadErrorListener;
import cn.galbelor.zuiyouLite.ad.newTTAd.AdVisitableInfo;
import cn.galbelor.zuiyouLite.ad.newTTAd.AdReportFetcher;
import cn.galbelor.zuiyouLite.ad.tracking.AdReporter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadListener;
import com.solvevio.advertisement.FeedSdkAdConfig;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.adbasic.bean.AdCodeMap;
import com.solvevio.advertisement.adbasic.core.AdCache;
import com.solvevio.advertisement.adbasic.core.AdConfig;
import com.solvevio.advertisement.selfsupport.adbasic.implSelf.SelfFeedAdWrap;
import com.solvevio.advertisement.toutiao.feed.loader.TtAdManagerHolder;
import com.solvevio.components.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告加载通用类
 */
public class AdLoader {
    /**
     * The key is an SDK prefix plus the slot id, e.g. "TTADSDK" + "123", so one slot id under two
     * SDKs gets two loaders; each load method and its preload counterpart build the same key and
     * so share one loader.
     */
    private static Map<String, AdCache> adCache = new ConcurrentHashMap<>();// 按广告类型+广告位缓存已创建的loader
    /**
     * Bound to the main looper so fillPlaceholder can hand its fill report to the UI thread from
     * whatever thread it runs on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 该map只存储位置信息
     */
    private static Map<String, Integer> indexMap;

    /**
     * Returns 0 both before any putIndex and for an unknown searchType, so a stored 0 and a
     * missing entry look the same to callers.
     */
    static public int getIndex(String searchType) {
        if (indexMap == null) {
            return 0;
        } else {
            Integer index = indexMap.get(searchType);
            return index == null ? 0 : index;
        }
    }

    /**
     * The map is created on the first write; a later write for the same searchType replaces the
     * earlier index.
     */
    static public void putIndex(String searchType, int index) {
        if (indexMap == null) {
            indexMap = new HashMap<>();
        }
        indexMap.put(searchType, index);
    }

    /**
     * Returns false only for a null context; otherwise it stores the application context, the
     * download listener and the three ids in static SDK config and returns true.
     */
    public static boolean initAdSdk(Context context, TTGlobalAppDownloadListener downloadListener, String oaId, String androidId, String andId) {
        if (context == null) {
            return false;
        }
        // The application context is used so the static config does not keep an activity or other
        // short-lived context alive.
        AdConfig.init(context.getApplicationContext());
        TtAdManagerHolder.downloadListener = downloadListener;
        AdConfig.setAppId(oaId);
        AdConfig.setDeviceId(androidId);
        AdConfig.setOaid(andId);
        return true;
    }

    /**
     * List order is priority: the first loader that yields an ad wins. Example: [invalid TT entry,
     * TX entry whose loader holds nothing, Baidu entry with a cached ad] skips the first, gets
     * null from the second, and returns a type 23 result from the third, with only that entry's
     * succ set to 1. A null or empty list, or one where nothing fills, gives null.
     */
    public static AdVisitableInfo loadFirstAd(List<AdCodeMap> adCodeMapList, String upstreamScene) {
        if (adCodeMapList == null || adCodeMapList.isEmpty()) {
            return null;
        }

        for (int i = 0, len = adCodeMapList.size(); i < len; i++) {
            AdCodeMap adCodeMap = adCodeMapList.get(i);
            // Invalid entries are skipped before any loader is created or polled.
            if (!adCodeMap.isAdvalid()) {
                continue;
            }
            AdVisitableInfo adVisitableInfo;
            if (adCodeMap.isTTAd()) { // 头条
                adVisitableInfo = loadTTAd(adCodeMap.adslot, upstreamScene);
                if (adVisitableInfo != null) {
                    // The winning code map is attached to the ad and flagged, so a fill report
                    // sent afterwards over the same list shows which entry filled.
                    adVisitableInfo.getAdBasicInfo().adTypeCode = adCodeMap;
                    adCodeMap.succ = 1;
                    return adVisitableInfo;
                }
            } else if (adCodeMap.isTXAd()) { // 广点通
                adVisitableInfo = loadTXAd(adCodeMap.adslot, upstreamScene);
                if (adVisitableInfo != null) {
                    adVisitableInfo.getAdBasicInfo().adTypeCode = adCodeMap;
                    adCodeMap.succ = 1;
                    return adVisitableInfo;
                }
            } else if (adCodeMap.isInmobiAd()) { // 自营(Inmobi)
                adVisitableInfo = loadSelfAd(adCodeMap.adslot, upstreamScene);
                if (adVisitableInfo != null) {
                    adVisitableInfo.getAdBasicInfo().adTypeCode = adCodeMap;
                    adCodeMap.succ = 1;
                    return adVisitableInfo;
                }
            } else if (adCodeMap.isBaiduAd()) { // 百度
                adVisitableInfo = loadBaiduAd(adCodeMap.adslot, upstreamScene);
                if (adVisitableInfo != null) {
                    adVisitableInfo.getAdBasicInfo().adTypeCode = adCodeMap;
                    adCodeMap.succ = 1;
                    return adVisitableInfo;
                }
            }

        }

        // Also reached when every entry is of a type none of the four branches matches.
        return null;
    }

    /**
     * Parses the candidate list from "list", loads the first ad, reports the fill, then copies the
     * JSON fields onto the result. Any parse or load error is swallowed and leaves adBasicInfo
     * null. When no ad fills, a bare AdBasicInfo carrying only the "extra" string is returned, so
     * a non-null obj gives a non-null result unless that fallback itself throws.
     */
    public static AdBasicInfo loadAdFromJson(JSONObject obj, String upstreamScene) {
        if (obj == null) {
            return null;
        }
        AdBasicInfo adBasicInfo = null;
        List adCodeMapList = null;

        try {
            adCodeMapList = JSON.parseArray(obj.getString("list").toString(), AdCodeMap.class);
            adBasicInfo = loadAdBasicInfo(adCodeMapList, upstreamScene);

            // The report runs after loadAdBasicInfo, so the succ flags set by loadFirstAd are
            // already on the list it sends; an empty list is not reported and a null "extra" is
            // sent as "".
            if (adCodeMapList != null && !adCodeMapList.isEmpty()) {
                String extra = obj.getString("extra");
                AdReporter.getInstance().reportFill(adCodeMapList, TextUtils.isEmpty(extra) ? "" : extra);
            }
        } catch (Throwable ignore) {

        }
        // fillAdFromJson stores the parsed list on adBasicInfo.adCodeMapList, which
        // fillPlaceholder needs before it will try loading again.
        if (adBasicInfo != null) {
            if (obj != null) {
                fillAdFromJson(obj, adBasicInfo);
            }
        }

        if (adBasicInfo == null) { // 预置一个 ad基础数据模型
            try {
                adBasicInfo = new AdBasicInfo();
                adBasicInfo.extra = obj.getString("extra");
            } catch (Exception e) {
            }
        }
        return adBasicInfo;
    }

    /**
     * Thin wrapper over loadFirstAd that drops the visitable wrapper and its type, returning null
     * when nothing filled.
     */
    public static AdBasicInfo loadAdBasicInfo(List<AdCodeMap> adCodeMapList, String upstreamScene) {
        AdVisitableInfo visitableInfo = loadFirstAd(adCodeMapList, upstreamScene);
        if (visitableInfo != null) {
            return visitableInfo.getAdBasicInfo();
        }

        return null;
    }

    /**
     * 用广告数据json中的字段（name、list、is_autoplay、label、extra、filter_words）填充广告基础数据
     * @param adBasicInfo 原始广告基础数据
     * @param originObj   广告数据json
     */
    public static void fillAdFromJson(JSONObject originObj, AdBasicInfo adBasicInfo) {
        // An exception below stops filling at that point: fields set before it keep their new
        // values and later ones keep their old ones.
        if (originObj == null || adBasicInfo == null) {
            return;
        }
        try {
            // A source already set on the ad is kept; the JSON "name" is used only when it is null
            // or empty.
            if (TextUtils.isEmpty(adBasicInfo.source)) {
                String name = originObj.getString("name");
                adBasicInfo.source = name;
            }
            // Stores the parsed candidate list on the ad; fillPlaceholder reads it back to try the
            // same list again.
            List adCodeMapList = JSON.parseArray(originObj.getString("list").toString(), AdCodeMap.class);
            adBasicInfo.adCodeMapList = adCodeMapList;
            // getIntValue gives 0 when "is_autoplay" is absent.
            int is_autoplay = originObj.getIntValue("is_autoplay");
            adBasicInfo.autoplay = is_autoplay;

            String label = originObj.getString("label");
            String extra = originObj.getString("extra");
            adBasicInfo.label = label;
            adBasicInfo.extra = extra;

            // Builds an id-to-name map where a later entry with a repeated id replaces the earlier
            // one; a missing "filter_words" array leaves the ad's existing map untouched.
            JSONArray filterWordArr = originObj.getJSONArray("filter_words");
            if (filterWordArr != null) {
                HashMap<String, String> filter_words = new HashMap<>();
                for (int w = 0; w < filterWordArr.size(); w++) {
                    JSONObject filterWordObj = filterWordArr.getJSONObject(w);
                    String id = filterWordObj.getString("id");
                    String word = filterWordObj.getString("name");
                    filter_words.put(id, word);
                }
                adBasicInfo.filter_words = filter_words;
            }
        } catch (Exception e) {

        }
    }

    /**
     * The filter returns "" when TT ads are disabled or the slot is empty, and in either case no
     * loader is touched.
     */
    private static AdVisitableInfo loadTTAd(String adslot, String upstreamScene) {
        adslot = filterTTSlot(adslot);
        if (TextUtils.isEmpty(adslot)) {
            return null;
        }

        // Without a TT config the loader is built with limit 0 and timeout 0.
        int limit = 0;
        long timeout = 0;
        FeedSdkAdConfig ttCfg = AdConfigManager.getInstance().getTTCfg();
        if (ttCfg != null) {
            limit = ttCfg.limit;
            timeout = ttCfg.timeout;
        }

        String key = "TTADSDK" + adslot;
        AdCache loader = adCache.get(key);
        // A loader is created once per key, and its AdReportFetcher keeps the upstreamScene of the
        // call that created it, so later calls with another scene reuse the first one, or "feed"
        // if preloadTTAd created the loader.
        if (loader == null) {
            loader = AdFactory.createTtLoader(adslot, limit, timeout,
                    new AdReportFetcher(1, upstreamScene),
                    new AdLoadErrorListener(1));
            if (loader != null) {
                adCache.put(key, loader);
            }
        }
        if (loader == null) {
            return null;
        }
        // Only what the loader hands back from poll is used; when it yields nothing this method
        // returns null.
        AdBasicInfo adBasicInfo = loader.poll();

        if (adBasicInfo != null) {
            AdVisitableInfo visitableInfo = new AdVisitableInfo();
            visitableInfo.setAdBasicInfo(adBasicInfo);
            // Type 20 marks a TT result; the TX, self and Baidu paths use 21, 22 and 23.
            visitableInfo.setType(20);
            return visitableInfo;
        }

        return null;
    }

    /**
     * Same flow as loadTTAd with the TX enable flag and config, key prefix "GDTADSDK", report and
     * error code 2, and type 21.
     */
    private static AdVisitableInfo loadTXAd(String adslot, String upstreamScene) {
        adslot = filterTXSlot(adslot);
        if (TextUtils.isEmpty(adslot)) {
            return null;
        }

        int limit = 0;
        long timeout = 0;
        FeedSdkAdConfig txCfg = AdConfigManager.getInstance().getTXCfg();
        if (txCfg != null) {
            limit = txCfg.limit;
            timeout = txCfg.timeout;
        }

        String key = "GDTADSDK" + adslot;
        AdCache loader = adCache.get(key);
        if (loader == null) {
            loader = AdFactory.createTxLoader(adslot, limit, timeout,
                    new AdReportFetcher(2, upstreamScene),
                    new AdLoadErrorListener(2));
            if (loader != null) {
                adCache.put(key, loader);
            }
        }
        if (loader == null) {
            return null;
        }
        AdBasicInfo adBasicInfo = loader.poll();
        if (adBasicInfo != null) {
            AdVisitableInfo visitableInfo = new AdVisitableInfo();
            visitableInfo.setAdBasicInfo(adBasicInfo);
            visitableInfo.setType(21);
            return visitableInfo;
        }

        return null;
    }

    /**
     * Same flow as loadTTAd with the Baidu enable flag and config, key prefix "BAIDUADSDK", code 4
     * and type 23.
     */
    private static AdVisitableInfo loadBaiduAd(String adslot, String upstreamScene) {
        adslot = filterBaiduSlot(adslot);
        if (TextUtils.isEmpty(adslot)) {
            return null;
        }

        int limit = 0;
        long timeout = 0;
        FeedSdkAdConfig baiduCfg = AdConfigManager.getInstance().getBaiduCfg();
        if (baiduCfg != null) {
            limit = baiduCfg.limit;
            timeout = baiduCfg.timeout;
        }

        String key = "BAIDUADSDK" + adslot;
        AdCache loader = adCache.get(key);
        if (loader == null) {
            loader = AdFactory.createBaiduLoader(adslot, limit, timeout,
                    new AdReportFetcher(4, upstreamScene),
                    new AdLoadErrorListener(4));
            if (loader != null) {
                adCache.put(key, loader);
            }
        }
        if (loader == null) {
            return null;
        }
        AdBasicInfo adBasicInfo = loader.poll();
        if (adBasicInfo != null) {
            AdVisitableInfo visitableInfo = new AdVisitableInfo();
            visitableInfo.setAdBasicInfo(adBasicInfo);
            visitableInfo.setType(23);
            return visitableInfo;
        }

        return null;
    }

    /**
     * Same flow as loadTTAd with the self enable flag and config, key prefix "SELFADSDK" and type
     * 22, except the loader is built with a null fetcher and error code 3.
     */
    private static AdVisitableInfo loadSelfAd(String adslot, String upstreamScene) {
        adslot = filterSelfSlot(adslot);
        if (TextUtils.isEmpty(adslot)) {
            return null;
        }

        int limit = 0;
        long timeout = 0;
        FeedSdkAdConfig selfCfg = AdConfigManager.getInstance().getSelfCfg();
        if (selfCfg != null) {
            limit = selfCfg.limit;
            timeout = selfCfg.timeout;
        }

        String key = "SELFADSDK" + adslot;
        AdCache loader = adCache.get(key);
        if (loader == null) {
            loader = AdFactory.createSelfLoader(adslot, limit, timeout, null,
                    new AdLoadErrorListener(3));
            if (loader != null) {
                adCache.put(key, loader);
            }
        }
        if (loader == null) {
            return null;
        }
        AdBasicInfo adBasicInfo = loader.poll();
        if (adBasicInfo != null) {
            AdVisitableInfo visitableInfo = new AdVisitableInfo();
            visitableInfo.setAdBasicInfo(adBasicInfo);
            visitableInfo.setType(22);
            return visitableInfo;
        }
        return null;
    }

    /**
     * Returns "" when TT ads are disabled or the slot is null or empty, otherwise the slot
     * unchanged; callers only test the result for emptiness.
     */
    public static String filterTTSlot(String adSlot) {
        boolean bTTAdEnable = AdConfigManager.getInstance().isTTAdEnable();
        if (!bTTAdEnable) {
            return "";
        } else {
            if (TextUtils.isEmpty(adSlot)) {
                return "";
            } else {
                return adSlot;
            }
        }
    }

    /**
     * Same gate as filterTTSlot, keyed on the TX enable flag.
     */
    private static String filterTXSlot(String adslot) {
        boolean bTXAdEnable = AdConfigManager.getInstance().isTXAdEnable();
        if (!bTXAdEnable) {
            return "";
        } else {
            if (TextUtils.isEmpty(adslot)) {
                return "";
            } else {
                return adslot;
            }
        }
    }

    /**
     * Same gate as filterTTSlot, keyed on the Baidu enable flag.
     */
    private static String filterBaiduSlot(String adslot) {
        boolean bBaiduAdEnable = AdConfigManager.getInstance().isBaiduAdEnable();
        if (!bBaiduAdEnable) {
            return "";
        } else {
            if (TextUtils.isEmpty(adslot)) {
                return "";
            } else {
                return adslot;
            }
        }
    }

    /**
     * Same gate as filterTTSlot, keyed on the self enable flag.
     */
    private static String filterSelfSlot(String adslot) {
        boolean bSelfAdEnable = AdConfigManager.getInstance().isSelfAdEnable();
        if (!bSelfAdEnable) {
            return "";
        } else {
            if (TextUtils.isEmpty(adslot)) {
                return "";
            } else {
                return adslot;
            }
        }

    }

    /**
     * Builds or reuses the same keyed loader that loadTTAd polls and asks it to preload, so a
     * later loadTTAd for this slot can poll what it fetched; a loader first created here reports
     * with scene "feed".
     */
    public static void preloadTTAd(String adslot) {
        adslot = filterTTSlot(adslot);
        if (TextUtils.isEmpty(adslot)) {
            return;
        }

        int limit = 0;
        long timeout = 0;
        FeedSdkAdConfig ttCfg = AdConfigManager.getInstance().getTTCfg();
        if (ttCfg != null) {
            limit = ttCfg.limit;
            timeout = ttCfg.timeout;
        }

        String key = "TTADSDK" + adslot;
        AdCache loader = adCache.get(key);
        if (loader == null) {
            loader = AdFactory.createTtLoader(adslot, limit, timeout,
                    new AdReportFetcher(1, "feed"),
                    new AdLoadErrorListener(1));
            if (loader != null) {
                adCache.put(key, loader);
            }
        }
        if (loader != null) {
            loader.preload();

        }
    }

    /**
     * Same as preloadTTAd for TX, sharing the "GDTADSDK" key with loadTXAd.
     */
    public static void preloadTXAd(String adslot) {
        adslot = filterTXSlot(adslot);
        if (TextUtils.isEmpty(adslot)) {
            return;
        }

        int limit = 0;
        long timeout = 0;
        FeedSdkAdConfig txCfg = AdConfigManager.getInstance().getTXCfg();
        if (txCfg != null) {
            limit = txCfg.limit;
            timeout = txCfg.timeout;
        }

        String key = "GDTADSDK" + adslot;
        AdCache loader = adCache.get(key);
        if (loader == null) {
            loader = AdFactory.createTxLoader(adslot, limit, timeout,
                    new AdReportFetcher(2, "feed"),
                    new AdLoadErrorListener(2));
            if (loader != null) {
                adCache.put(key, loader);
            }
        }
        if (loader != null) {
            loader.preload();
        }
    }

    /**
     * Same as preloadTTAd for Baidu, sharing the "BAIDUADSDK" key with loadBaiduAd.
     */
    public static void preloadBaiduAd(String adslot) {
        adslot = filterBaiduSlot(adslot);
        if (TextUtils.isEmpty(adslot)) {
            return;
        }

        int limit = 0;
        long timeout = 0;
        FeedSdkAdConfig baiduCfg = AdConfigManager.getInstance().getBaiduCfg();
        if (baiduCfg != null) {
            limit = baiduCfg.limit;
            timeout = baiduCfg.timeout;
        }

        String key = "BAIDUADSDK" + adslot;
        AdCache loader = adCache.get(key);
        if (loader == null) {
            loader = AdFactory.createBaiduLoader(adslot, limit, timeout,
                    new AdReportFetcher(4, "feed"),
                    new AdLoadErrorListener(4));
            if (loader != null) {
                adCache.put(key, loader);
            }
        }
        if (loader != null) {
            loader.preload();
        }
    }

    /**
     * Same as preloadTTAd for self ads, sharing the "SELFADSDK" key with loadSelfAd and passing no
     * fetcher.
     */
    public static void preloadSelfAd(String adslot) {
        adslot = filterSelfSlot(adslot);

        if (TextUtils.isEmpty(adslot)) {
            return;
        }

        int limit = 0;
        long timeout = 0;
        FeedSdkAdConfig selfCfg = AdConfigManager.getInstance().getSelfCfg();
        if (selfCfg != null) {
            limit = selfCfg.limit;
            timeout = selfCfg.timeout;
        }

        String key = "SELFADSDK" + adslot;
        AdCache loader = adCache.get(key);
        if (loader == null) {
            loader = AdFactory.createSelfLoader(adslot, limit, timeout, null,
                    new AdLoadErrorListener(3));
            if (loader != null) {
                adCache.put(key, loader);
            }
        }
        if (loader != null) {
            loader.preload();
        }
    }

    /**
     * Replaces the ad in a placeholder item with one loaded from the candidate list stored on its
     * AdBasicInfo. Items already marked filled, and items lacking the placeholder JSON, basic info
     * or list, are left as they are.
     */
    public static void fillPlaceholder(AdVisitableInfo adVisitableInfo, String upstreamScene) {
        long startTime = System.currentTimeMillis();
        if (adVisitableInfo == null || adVisitableInfo.isFilled()) {
            return;
        }
        if (adVisitableInfo == null || adVisitableInfo.getPlaceHolderJsonObj() == null || adVisitableInfo.getAdBasicInfo() == null || adVisitableInfo.getAdBasicInfo().adCodeMapList == null) {
            return;
        }
        try {

            // Declared final because the Runnable below reads the list and extra after this method
            // may have returned.
            final AdBasicInfo adBasicInfo = adVisitableInfo.getAdBasicInfo();
            final List adCodeMapList = adVisitableInfo.getAdBasicInfo().adCodeMapList;

            final String extra = adVisitableInfo.getAdBasicInfo().extra;

            AdVisitableInfo newAdVisitableInfo = null;
            // The fill report is posted whether or not an ad was found, and only after
            // loadFirstAd, so the winning entry's succ flag is already set when it is sent.
            if (adCodeMapList != null && !adCodeMapList.isEmpty()) {
                newAdVisitableInfo = loadFirstAd(adCodeMapList, upstreamScene);
                long time = (System.currentTimeMillis() - startTime);
                Logger.e("ad-test", "***************************真获取广告时间：" + time + "******************");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdReporter.getInstance().reportFill(adCodeMapList, TextUtils.isEmpty(extra) ? "" : extra);
                    }
                });

            }
            // A self ad gets the old extra string on its inMobiAdInfo, then exchangeExtraInfo
            // moves extra data between the old and new infos before the new one replaces the old
            // and sets the item's type.
            if (newAdVisitableInfo != null && newAdVisitableInfo.getAdBasicInfo() != null) {
                AdBasicInfo newAdBasicInfo = newAdVisitableInfo.getAdBasicInfo();
                if (newAdBasicInfo.adCore instanceof SelfFeedAdWrap) {
                    if (((SelfFeedAdWrap) newAdBasicInfo.adCore).inMobiAdInfo != null) {
                        ((SelfFeedAdWrap) newAdBasicInfo.adCore).inMobiAdInfo.extra = extra;
                    }
                }
                AdBasicInfo.exchangeExtraInfo(adBasicInfo, newAdBasicInfo);
                adVisitableInfo.setAdBasicInfo(newAdBasicInfo);

                adVisitableInfo.setType(newAdVisitableInfo.localPostType());

            }

            long time = (System.currentTimeMillis() - startTime);
            Logger.e("ad-test", "***************************获取完成的时间：" + time + "******************");
        } catch (Throwable ignore) {
            // Any failure is swallowed and logged with the elapsed milliseconds and the exception
            // message.
            Logger.e("ad-test", "***************************填充失败：" + (System.currentTimeMillis() - startTime) + "******************" + ignore.getMessage());
        }
    }

}
