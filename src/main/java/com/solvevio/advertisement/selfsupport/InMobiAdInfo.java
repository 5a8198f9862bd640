/*
 * Gson and Java-serializable model of one feed ad item, where @SerializedName binds each field to
 * its JSON key, including the lists of tracking URLs for impressions, clicks, downloads, installs
 * and video playback. Rating, label index and play count also arrive as JSON, but fakeInfomation
 * fills any of them still at its unset value with random ones. SelfFeedAdRequest calls it on each
 * item before mapping the item into an AdBasicInfo.
 */
package com.solvevio.advertisement.selfsupport;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvevio.advertisement.selfsupport.tracker.AdClickTracker;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

@Keep
public class InMobiAdInfo implements Serializable {

    @SerializedName("id")
    public long id;

    @SerializedName("text")
    public String text;

    @SerializedName("image_urls")
    public List<String> img_urls;

    @SerializedName("download_url")
    public String download_url;

    @SerializedName("impression_urls")
    public List<String> impression_urls;

    @SerializedName("click_urls")
    public List<String> clickCbURLs;

    @SerializedName("finish_download_urls")
    public List<String> finishDownloadUrls;

    @SerializedName("finish_install_urls")
    public List<String> finishInstallUrls;

    // 开始安装回调链接
    @SerializedName("start_install_urls")
    public List<String> startInstallUrls;

    @SerializedName("start_download_urls")
    public List<String> startDownloadUrls;

    @SerializedName("invoke_url")
    public String invoke_url;

    @SerializedName("label")
    public String label;

    @SerializedName("mode")
    public int mode;

    @SerializedName("open_type")
    public int open_type;

    /**
     * 广告视频地址
     */
    @SerializedName("video_urls")
    public List<String> video_urls;

    @SerializedName("open_url")
    public String open_url;

    @SerializedName("ct")
    public long ct;

    @SerializedName("ex")
    public String ex;

    @SerializedName("lp_open_url")
    public String lp_open_url;

    @SerializedName("pkg_name")
    public String pkg_name;

    @SerializedName("button_text")
    public String buttonText;

    @SerializedName("callback")
    public String callback;

    @SerializedName("extra")
    public String extra;

    @SerializedName("dsp_name")
    public String dsp_name;

    @SerializedName("member")
    public Member member;

    /**
     * 广告视频播放结束回调
     */
    @SerializedName("video_play_finish_urls")
    public List<String> videoPlayFinishUrls;

    /**
     * 信息流广告视频播放开始回调
     */
    @SerializedName("video_play_start_urls")
    public List<String> videoPlayStartUrls;

    @SerializedName("video_play_valid_urls")
    public List<String> videoPlayFailUrls;


    /**
     * Transient, so Gson by default and Java serialization both skip it; after Java
     * deserialization it is null because field initializers do not rerun, while Gson's no-argument
     * construction does run them.
     */
    @Expose(serialize = false, deserialize = false)
    public transient AdClickTracker.CallbackHitter mCallbackHitter = new AdClickTracker.CallbackHitter();

    /*
     * 广告评分
     */
    @SerializedName("ad_stars")
    public float adFakeStars = 0;

    /*
     * 广告标签
     */
    @SerializedName("ad_lable")
    public int adfakelabIndex = -1;

    /**
     * 广告虚假播放量
     */
    @SerializedName("ad_playingcount")
    public int adfakePlayCount;

    /**
     * True when lp_open_url is neither null nor empty.
     */
    public boolean hasLandPage() {
        return !TextUtils.isEmpty(lp_open_url);
    }

    public static class Member implements Serializable {

        @SerializedName("name")
        public String name;

        @SerializedName("avatar")
        public String avatar;
    }

    public void fakeInfomation() {
        if (Math.abs(adFakeStars) < 1e-6) {
            // nextInt(100) yields 0 to 99, so the remainder picks an index from 0 to 2; for
            // example 47 % 3 = 2 selects 5.0f.
            int starIndex = new Random().nextInt(100) % 3;
            float[] stars = {4.0f, 4.5f, 5.0f};
            adFakeStars = stars[starIndex];
        }

        if (adfakePlayCount == 0) {
            // The range is 20000 to 79999, as nextInt(60000) yields 0 to 59999.
            adfakePlayCount = 20000 + new Random().nextInt(60000);
        }

        if (adfakelabIndex == -1) {
            adfakelabIndex = new Random().nextInt(4);
        }

    }
}
