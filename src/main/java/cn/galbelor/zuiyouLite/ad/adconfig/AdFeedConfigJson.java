/*
 * Holds per-provider feed settings parsed from the server config; AdConfigManager converts them
 * into the advertisement library's FeedSdkAdConfig when needed.
 */
package cn.galbelor.zuiyouLite.ad.adconfig;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.solvevio.advertisement.FeedSdkAdConfig;

import java.util.List;

/**
 * 信息流配置，对应服务端返回的
 */
@Keep
public class AdFeedConfigJson {

    @JSONField(name = "enable")
    public boolean enable;

    @JSONField(name = "timeout")
    public long timeout;

    @JSONField(name = "limit")
    public int limit;

    @JSONField(name = "appid")
    public String appid;

    /**
     * Filled from the JSON key adslots; AdConfigManager iterates it to preload one ad per entry.
     */
    @JSONField(name = "adslots")
    public List<String> andcodes;

    /**
     * Copies all five fields into a new object; the list reference itself is shared, not copied.
     */
    public FeedSdkAdConfig toFeedSdkAdConfig() {
        FeedSdkAdConfig feedSdkAdConfig = new FeedSdkAdConfig();
        feedSdkAdConfig.andcodes = andcodes;
        feedSdkAdConfig.appid = appid;
        feedSdkAdConfig.enable = enable;
        feedSdkAdConfig.limit = limit;
        feedSdkAdConfig.timeout = timeout;
        return feedSdkAdConfig;
    }

}
