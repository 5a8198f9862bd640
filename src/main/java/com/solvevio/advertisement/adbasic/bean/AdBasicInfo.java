/*
 * Generic ad record filled by the loaders: the Gson-named fields carry the display data, the
 * @Expose-marked fields hold values set at runtime, and adCore keeps the SDK object the ad was
 * built from. Each constructor gives the instance its own ActionsMaxLimit and a random like count.
 * create_time drives isAdTimeOut, and exchangeExtraInfo copies extra settings from one ad onto
 * another.
 */
package com.solvevio.advertisement.adbasic.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

@Keep
public class AdBasicInfo<T> implements Serializable {
    @SerializedName("type")
    public int type;
    // 5: video
    @SerializedName("mode")
    public int mode;
    /**
     * Stays -1 unless the int constructor sets it.
     */
    @SerializedName("posttype")
    public int postType = -1;
    @SerializedName("icon")
    public ADImage icon;
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
    @SerializedName("source")
    public String source;

    @SerializedName("images")
    public List<ADImage> images;

    @Expose(deserialize = false, serialize = false)
    public T adCore;

    /**
     * Zero until a loader stamps it, so isAdTimeOut on an unstamped ad returns true unless
     * expire_time is at least the current epoch milliseconds.
     */
    @Expose(deserialize = false, serialize = false)
    public long create_time = 0;

    @Expose(deserialize = false, serialize = false)
    public String filter_title;
    @Expose(deserialize = false, serialize = false)
    public HashMap<String, String> filter_words;
    @Expose(deserialize = false, serialize = false)
    public List<AdCodeMap> adCodeMapList;
    @SerializedName("typecode")
    public AdCodeMap adTypeCode;
    @Expose(deserialize = false, serialize = false)
    public String extra;
    @Expose(deserialize = false, serialize = false)
    public long aid;
    @Expose(deserialize = false, serialize = false)
    public int autoplay;
    @Expose(deserialize = false, serialize = false)
    public int showdownloadbtn;
    @Expose(deserialize = false, serialize = false)
    public String label;

    // 广告点赞状态
    @Expose(deserialize = false, serialize = false)
    public int adLikeState;
    // 广告点赞数量
    @Expose(deserialize = false, serialize = false)
    public int adLikeCount;

    // 广告上报限制
    @Expose(deserialize = false, serialize = false)
    public ActionsMaxLimit adActionsLimit;

    @Expose(deserialize = false, serialize = false)
    public Object adOutObj = null;

    /**
     * nextInt(2000) yields 0 to 1999, so adLikeCount lands between 2000 and 3999.
     */
    public AdBasicInfo() {
        this.adActionsLimit = new ActionsMaxLimit();
        this.adLikeCount = 2000 + new Random().nextInt(2000);
        this.adLikeState = 0;
        this.adOutObj = null;
    }

    public AdBasicInfo(int postType) {
        this.postType = postType;
        this.adActionsLimit = new ActionsMaxLimit();
        this.adLikeCount = 2000 + new Random().nextInt(2000);
        this.adLikeState = 0;
        this.adOutObj = null;
    }

    public long getAId() {
        return aid;
    }

    public void setAId(long aid) {
        this.aid = aid;
    }

    /**
     * The test is strictly greater: with expire_time 30000, an ad 30000 ms old is still valid and
     * one 30001 ms old has timed out.
     */
    public boolean isAdTimeOut(long expire_time) {
        long now = System.currentTimeMillis();
        if (now - create_time > expire_time) {
            return true;
        }

        return false;
    }

    /**
     * Does nothing if either side is null. It copies extra, filter_words, autoplay, label and
     * showdownloadbtn even when the source values are null or zero, but keeps to.source unless it
     * is empty. Afterwards both ads refer to the same filter_words map.
     */
    public static void exchangeExtraInfo(AdBasicInfo from, AdBasicInfo to) {
        if (to == null || from == null) {
            return;
        }

        to.extra = from.extra;
        if (TextUtils.isEmpty(to.source)) {
            to.source = from.source;
        }
        to.filter_words = from.filter_words;
        to.autoplay = from.autoplay;
        to.label = from.label;
        to.showdownloadbtn = from.showdownloadbtn;
    }
}
