/*
 * Plain data class that Gson fills from JSON, with each field mapped to its key by
 * @SerializedName. @Keep stops shrinking tools from removing or renaming it.
 */
package com.solvevio.advertisement;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @description 数据类
 */
@Keep
public class FeedSdkAdConfig {
    /**
     * The JSON key and the field name need not match: andcodes, for example, is read from
     * "adslots".
     */
    @SerializedName("appid")
    public String appid;
    /**
     * feed流广告开关，
     * true 开启
     */
    @SerializedName("enable")
    public boolean enable;
    /**
     * 请求超时设置
     */
    @SerializedName("timeout")
    public long timeout;
    /**
     * 限制数据最多请求拉取
     */
    @SerializedName("limit")
    public int limit;
    /**
     * 后台配置广告位
     */
    @SerializedName("adslots")
    public List<String> andcodes;
}
