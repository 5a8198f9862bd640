/*
 * Data model that fastjson fills from the ad config JSON using the @JSONField key names.
 * AdConfigManager both parses it from preferences and serializes it back there, so renaming a key
 * stops older cached configs from mapping onto that field.
 */
package cn.galbelor.zuiyouLite.ad.adconfig;

import android.support.annotation.Keep;

import cn.galbelor.zuiyouLite.json.AdSplashInfo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class AdConfigJson {

    @JSONField(name = "common")
    public AdConfigJsonCommon adCommon;

    @JSONField(name = "splash")
    public AdSplashInfo adSplashCfg;//开屏

    @JSONField(name = "homemade")
    public AdFeedConfigJson adFeedSelfCfg;//信息流-自营广告

    @JSONField(name = "toutiao_sdk")
    public AdFeedConfigJson adFeedTTCfg;//信息流-头条广告

    @JSONField(name = "tencent_sdk")
    public AdFeedConfigJson adFeedTXCfg;//信息流-腾讯广告

    @JSONField(name = "baidu_sdk")
    public AdFeedConfigJson adFeedBaiduCfg;//信息流-百度广告


    @Keep
    public static class AdConfigJsonCommon {

        /**
         * Read through AdConfigManager, which treats a missing feed_hard block the same as every
         * flag being off.
         */
        @JSONField(name = "feed_hard")
        public AdFeedHard adFeedHard;

        @JSONField(name = "dplink_white_list")
        public List<AdDeeplinkInfo> adDeeplinkInfoList;
    }
}
