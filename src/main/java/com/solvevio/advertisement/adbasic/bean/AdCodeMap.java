/*
 * Serializable routing entry that pairs a mode code, one of the four AD_TYPE constants, with an ad
 * slot id and a succ flag, plus predicates that test the mode.
 */
package com.solvevio.advertisement.adbasic.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class AdCodeMap implements Serializable {
    public static final int GET_CACHED_AD_FAILED = 0;
    public static final int GET_CACHED_AD_SUCC = 1;
    public static final int AD_TYPE_TOUTIAO = 1;
    public static final int AD_TYPE_TENCET = 2;
    public static final int AD_TYPE_INMOBI = 3;
    public static final int AD_TYPE_BAIDU = 4;

    @SerializedName("mode")
    public int mode;
    @SerializedName("adslot")
    public String adslot;
    @SerializedName("succ")
    public int succ;

    public AdCodeMap() {
        succ = GET_CACHED_AD_FAILED;
    }

    /**
     * True only for mode 1 to 4 with a non-empty adslot; mode 2 with a null adslot gives false,
     * and mode 0 is never valid.
     */
    public boolean isAdvalid() {
        return ((isTTAd() || isTXAd()|| isInmobiAd() || isBaiduAd()) && !TextUtils.isEmpty(adslot));
    }

    public boolean isTTAd() {
        return (mode == AD_TYPE_TOUTIAO);
    }

    public boolean isTXAd() {
        return (mode == AD_TYPE_TENCET);
    }

    public boolean isInmobiAd(){
        return (mode == AD_TYPE_INMOBI);
    }

    public boolean isBaiduAd(){
        return (mode == AD_TYPE_BAIDU);
    }
}
