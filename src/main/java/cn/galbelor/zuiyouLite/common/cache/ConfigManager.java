/*
 * Keeps two configuration objects in one shared instance, an app config and a gray switch config,
 * and mirrors each to a JSON file in the app's files directory. Each refresh runs on io-scheduler
 * threads: it first loads the cached file and applies it, then requests a fresh copy from
 * ConfigApi and applies and re-caches whatever arrives. The app refresh sends the cached version
 * (0 when there is none) and the device manufacturer with its request. The remaining methods read
 * the two fields and fall back to null, false or an empty map while nothing usable has been
 * loaded.
 */
package cn.galbelor.zuiyouLite.common.cache;

import android.content.SharedPreferences;
import android.os.Build;

import cn.melsania.jsbridge.data.JSChat;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.FileUtils;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.api.config.ConfigApi;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.GrayConfigBean;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.event.AvatarChangeEvent;
import cn.galbelor.zuiyouLite.json.config.AppConfigJson;
import cn.galbelor.zuiyouLite.json.config.FeedFlowHeader;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ConfigManager {

    /**
     * Holder for the single instance; the JVM creates it when getInstance first touches this
     * class.
     */
    static class InstanceHolder {
        private static ConfigManager instance = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Null until a cached or fetched config with a positive version is assigned, which is why
     * every app-config getter checks it first.
     */
    public AppConfigJson appConfig;
    /**
     * Starts as an empty bean so the gray getters answer before any load; both refresh paths
     * assign it only with a non-null bean.
     */
    public GrayConfigBean grayConfig = new GrayConfigBean();

    private ConfigManager() {
    }

    /**
     * Fire-and-forget: nothing is returned, and callers learn of a new config only through the
     * AvatarChangeEvent posted after each assignment.
     */
    public void refreshAppConfig() {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                loadAppConfig(subscriber);
            }

            public void loadAppConfig(Subscriber<? super Integer> subscriber) {
                try {
                    File cacheJson = new File(BaseApplication.getAppContext().getFilesDir(), "app_config.json");
                    String jsonString = FileUtils.readFileToString(cacheJson, "utf-8");
                    AppConfigJson configJson = JSON.parseObject(jsonString, AppConfigJson.class);
                    // A parsed cache whose version is 0 or below is treated like a missing file
                    // and reported as version 0.
                    if (configJson != null && configJson.version > 0) {
                        appConfig = configJson;
                        // Posted after appConfig is assigned, so subscribers that read the config
                        // already see the new one.
                        EventBus.getDefault().post(new AvatarChangeEvent());
                        subscriber.onNext(configJson.version);
                    } else {
                        subscriber.onNext(0);
                    }
                } catch (Exception e) {
                    // An unreadable cache file reads as no config, version 0, like a missing one,
                    // so fetchAppConfig still runs and can replace the cached file.
                    subscriber.onNext(0);
                }
                // Every path emits exactly one value before completing, so the flatMap below
                // issues exactly one fetch.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).flatMap(new Func1<Integer, Observable<? extends AppConfigJson>>() {
            @Override
            public Observable<? extends AppConfigJson> call(Integer integer) {
                return fetchAppConfig(integer);
            }

            // The cached version from the first stage goes to the server together with
            // Build.MANUFACTURER.
            public Observable<? extends AppConfigJson> fetchAppConfig(Integer integer) {
                ConfigApi configApi = new ConfigApi();
                return configApi.fetchAppConfig(integer, Build.MANUFACTURER);
            }
        }).observeOn(Schedulers.io()).subscribe(new Subscriber<AppConfigJson>() {

            @Override
            public void onCompleted() {
            }

            // Fetch and parse errors end the chain silently; appConfig keeps whatever the cache
            // stage assigned.
            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(AppConfigJson appConfigJson) {
                handleAppConfig(appConfigJson);
            }

            // Only a response with a positive version is applied: both domains are pushed to
            // ApiUrls first, then the field is replaced, the event is posted, and the cache file
            // is overwritten. A failed write is only printed, and the in-memory config stays in
            // use.
            public void handleAppConfig(AppConfigJson appConfigJson) {
                if (appConfigJson != null && appConfigJson.version > 0) {
                    ApiUrls.setShareDomain(appConfigJson.config.shareDomain);
                    ApiUrls.setInappDomain(appConfigJson.config.inapp_domain);
                    appConfig = appConfigJson;
                    EventBus.getDefault().post(new AvatarChangeEvent());
                    File cacheJson = new File(BaseApplication.getAppContext().getFilesDir(), "app_config.json");
                    try {
                        org.apache.commons.io.FileUtils.writeStringToFile(cacheJson, JSON.toJSONString(appConfigJson), "utf-8", false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same two-stage shape as refreshAppConfig, except that the cached bean has no effect on the
     * request.
     */
    public void refreshGrayConfig() {
        Observable.create(new Observable.OnSubscribe<GrayConfigBean>() {
            @Override
            public void call(Subscriber<? super GrayConfigBean> subscriber) {
                loadGrayConfig(subscriber);
            }

            public void loadGrayConfig(Subscriber<? super GrayConfigBean> subscriber) {
                try {
                    File cacheJson = new File(BaseApplication.getAppContext().getFilesDir(), "gray_config.json");
                    String jsonString = FileUtils.readFileToString(cacheJson, "utf-8");
                    GrayConfigBean grayConfigBean = JSON.parseObject(jsonString, GrayConfigBean.class);
                    if (grayConfigBean != null) {
                        grayConfig = grayConfigBean;
                        // From the cache only the ExoPlayer switch is applied; CertifyChecker and
                        // the proxy flag are set only from a fetched bean.
                        cn.jzvd.JZMediaManager.exoEnable = grayConfig.exo_enable;
                        subscriber.onNext(grayConfigBean);
                    } else {
                        subscriber.onNext(null);
                    }
                } catch (Exception e) {
                    // Unreadable or missing cache emits null, which still triggers the fetch
                    // below.
                    subscriber.onNext(null);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).flatMap(new Func1<GrayConfigBean, Observable<GrayConfigBean>>() {
            @Override
            public Observable<GrayConfigBean> call(GrayConfigBean grayConfigBean) {
                return fetchGrayConfig(grayConfigBean);
            }

            // The argument is not used; the request is the same whether or not a cache existed.
            public Observable<GrayConfigBean> fetchGrayConfig(GrayConfigBean grayConfigBean) {
                ConfigApi configApi = new ConfigApi();
                return configApi.fetchGrayConfig();
            }
        }).observeOn(Schedulers.io()).subscribe(new Subscriber<GrayConfigBean>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(GrayConfigBean grayConfigBean) {
                handleGrayConfig(grayConfigBean);
            }

            // A non-null bean replaces grayConfig and is pushed into CertifyChecker and the video
            // player settings; the cache write below sits outside that check.
            public void handleGrayConfig(GrayConfigBean grayConfigBean) {
                if (grayConfigBean != null) {
                    grayConfig = grayConfigBean;
                    CertifyChecker.applyGrayConfig(grayConfigBean);
                    cn.jzvd.JZMediaManager.exoEnable = grayConfigBean.exo_enable;
                    // The proxy is enabled only when the flag is exactly 1; 0 or any other value
                    // turns it off.
                    cn.jzvd.JZMediaManager.setProxyEnabled(grayConfigBean.p2p_video_sdk_android_enable == 1);
                }
                File cacheJson = new File(BaseApplication.getAppContext().getFilesDir(), "gray_config.json");
                try {
                    org.apache.commons.io.FileUtils.writeStringToFile(cacheJson, JSON.toJSONString(grayConfigBean), "utf-8", false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each list entry must be "key:value"; "1:Student" becomes key "1" with value "Student".
     * "a:b:c" splits into three parts and is skipped, and "1:" is skipped too because split drops
     * the trailing empty string. A repeated key takes the later value but keeps its first position
     * in the ordered map.
     */
    public LinkedHashMap<String, String> getCareerMap() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (appConfig == null) {
            return map;
        }
        List<String> list = appConfig.config.careerList;
        if (list == null) {
            return map;
        }
        for (String str : list) {
            if (str == null) continue;
            String[] words = str.split(":");
            if (words.length == 2) {
                map.put(words[0], words[1]);
            }
        }

        return map;
    }

    /**
     * Unlike the other reason lists, a loaded config whose list is missing yields three default
     * reasons; with no config loaded at all the map is still empty.
     */
    public LinkedHashMap<String, String> getDisguiseReasons() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (appConfig == null) {
            return map;
        }
        List<String> list = appConfig.config.disguestReasons;
        if (list == null) {
            map.put("1", "内容质量差");
            map.put("2", "屏蔽话题");
            map.put("3", "内容重复");
            return map;
        }
        for (String str : list) {
            if (str == null) continue;
            String[] words = str.split(":");
            if (words.length == 2) {
                map.put(words[0], words[1]);
            }
        }
        return map;
    }

    /**
     * Same "key:value" parsing as getCareerMap; a missing list gives an empty map.
     */
    public LinkedHashMap<String, String> getReportPostReasons() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (appConfig == null) {
            return map;
        }
        List<String> list = appConfig.config.reportPostReasons;
        if (list == null) return map;
        for (String str : list) {
            if (str == null) continue;
            String[] words = str.split(":");
            if (words.length == 2) {
                map.put(words[0], words[1]);
            }
        }
        return map;
    }

    /**
     * Same parsing, over the review report reasons.
     */
    public LinkedHashMap<String, String> getReportReviewReasons() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (appConfig == null) {
            return map;
        }
        List<String> list = appConfig.config.reportReviewReasons;
        if (list == null) return map;
        for (String str : list) {
            if (str == null) continue;
            String[] words = str.split(":");
            if (words.length == 2) {
                map.put(words[0], words[1]);
            }
        }
        return map;
    }

    /**
     * Same parsing, over the user report reasons.
     */
    public LinkedHashMap<String, String> getReportUserReasons() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (appConfig == null) {
            return map;
        }
        List<String> list = appConfig.config.reportUserReasons;
        if (list == null) return map;
        for (String str : list) {
            if (str == null) continue;
            String[] words = str.split(":");
            if (words.length == 2) {
                map.put(words[0], words[1]);
            }
        }
        return map;
    }

    /**
     * Same parsing, over the chat report reasons.
     */
    public LinkedHashMap<String, String> getReportChatReasons() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (appConfig == null) {
            return map;
        }
        List<String> list = appConfig.config.reportChatReasons;
        if (list == null) return map;
        for (String str : list) {
            if (str == null) continue;
            String[] words = str.split(":");
            if (words.length == 2) {
                map.put(words[0], words[1]);
            }
        }
        return map;
    }

    /**
     * This and the string getters below return null both before any config is loaded and when the
     * loaded one lacks a config section.
     */
    public FeedFlowHeader getFeedFlowHeader() {
        if (appConfig != null && appConfig.config != null) {
            return appConfig.config.header;
        }
        return null;
    }

    public String getShareTitle() {
        if (appConfig != null && appConfig.config != null) {
            return appConfig.config.shareTitle;
        }
        return null;
    }

    /**
     * True only when the gray switch remove_point is 1 and the local flag is unset. Once
     * markLocalRemovePoint has run, this stays false whatever later gray configs say.
     */
    public boolean shouldRemovePoint() {
        return isRemovePointEnabled() && !isLocalRemovePoint();
    }

    /**
     * Gray switches in this class count as on only at exactly 1.
     */
    private boolean isRemovePointEnabled() {
        if (null == grayConfig) return false;
        return grayConfig.remove_point == 1;
    }

    public boolean isVerifyIdentificationEnabled() {
        if (null == grayConfig) return false;
        return grayConfig.verify_identification_enable == 1;
    }

    /**
     * Returns false regardless of either config.
     */
    public boolean isFlagOff() {
        return false;
    }

    /**
     * apply() writes to disk in the background, but the in-memory preferences change at once, so
     * isLocalRemovePoint sees the flag straight away.
     */
    public void markLocalRemovePoint() {
        SharedPreferences.Editor editor = CacheConfig.getCommonPrefs().edit();
        editor.putBoolean("kLocalRemovePoint", true);
        editor.apply();
    }

    /**
     * Reads the same preferences file and key that markLocalRemovePoint writes; defaults to false.
     */
    private boolean isLocalRemovePoint() {
        return CacheConfig.getCommonPrefs().getBoolean("kLocalRemovePoint", false);
    }

    /**
     * Round-trips grandMM through a JSON string to parse it as JSChat, then copies five fields
     * into a new MemberInfoBean, so every call builds a fresh object. Returns null when any level
     * is missing or the parse gives null.
     */
    public MemberInfoBean getGrandMMMember() {
        if (appConfig != null && appConfig.config != null && appConfig.config.grandMM != null) {
            JSChat chat = JSON.parseObject(appConfig.config.grandMM.toJSONString(), JSChat.class);
            if (chat != null) {
                MemberInfoBean bean = new MemberInfoBean();
                bean.id = chat.mid;
                bean.avatarId = chat.avatar;
                bean.gender = chat.gender;
                bean.official = chat.official;
                bean.nickName = chat.name;
                return bean;
            }
        }
        return null;
    }

    /**
     * Builds a new CommentBean from downReview on every call by the same JSON round trip; null
     * when any level is missing.
     */
    public CommentBean getDownReviewComment() {
        CommentBean bean = null;
        if (appConfig != null && appConfig.config != null && appConfig.config.downReview != null) {
            bean = JSON.parseObject(appConfig.config.downReview.toJSONString(), CommentBean.class);
        }
        return bean;
    }

    public String getReviewDownGuide() {
        if (appConfig != null && appConfig.config != null) {
            return appConfig.config.reviewDownGuide;
        }
        return null;
    }

    public String getReviewDownOver() {
        if (appConfig != null && appConfig.config != null) {
            return appConfig.config.reviewDownOver;
        }
        return null;
    }

    public String getActivityUrl() {
        if (appConfig != null && appConfig.config != null) {
            return appConfig.config.activityUrl;
        }
        return null;
    }

    public String getDuanziTopUrl() {
        if (appConfig != null && appConfig.config != null) {
            return appConfig.config.duanziTopUrl;
        }
        return null;
    }

    public String getMarketCardUrl() {
        if (appConfig != null && appConfig.config != null) {
            return appConfig.config.marketCardUrl;
        }
        return null;
    }

    public String getDirtyWords() {
        if (appConfig != null && appConfig.config != null) {
            return appConfig.config.dirtyWords;
        }
        return null;
    }

    /**
     * Like the remaining gray getters, true only when the switch equals 1.
     */
    public boolean isMarketPhoneCardEnabled() {
        return null != grayConfig && grayConfig.market_phone_card_enable == 1;
    }

    public boolean isGamecenterEnabled() {
        return null != grayConfig && grayConfig.gamecenter_enable == 1;
    }

    /**
     * Whether the "My" tab may show its daily hint to publish (gray switch publish_hint_enable).
     */
    public boolean isPublishHintEnabled() {
        return null != grayConfig && grayConfig.publish_hint_enable == 1;
    }

    /**
     * Gray switch youth_dialog_dangerous_enable, on only at 1.
     */
    public boolean isYouthDialogDangerousEnabled() {
        return null != grayConfig && grayConfig.youth_dialog_dangerous_enable == 1;
    }

    /**
     * Reads the config field hasGemeTab as spelled; only the value 1 counts as present.
     */
    public boolean hasGameTab() {
        return appConfig != null && appConfig.config != null && appConfig.config.hasGemeTab == 1;
    }

    /**
     * Only the value 1 counts as present.
     */
    public boolean hasMovieTab() {
        return appConfig != null && appConfig.config != null && appConfig.config.hasMovieTab == 1;
    }

    /**
     * Returns the config's own map reference, so a change to the result changes the held config
     * until the next refresh replaces it.
     */
    public Map<String, String> getGuideMap() {
        if (appConfig != null && appConfig.config != null) {
            return appConfig.config.guideMap;
        }
        return null;
    }
}
