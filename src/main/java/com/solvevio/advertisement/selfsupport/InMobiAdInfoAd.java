/*
 * Gson and Java-serializable model of a single ad record, where each field binds to its JSON key
 * through @SerializedName. The fields cover remote and locally stored images, a horizontal large
 * image, a video URL, lists of impression, click and video playback tracking URLs, open and
 * download targets, and a full-screen flag. @Keep holds the members through code shrinking, so
 * reflection-based binding still finds them.
 */
package com.solvevio.advertisement.selfsupport;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvevio.advertisement.selfsupport.tracker.AdClickTracker;

import java.io.Serializable;
import java.util.List;

@Keep
public class InMobiAdInfoAd implements Serializable {

    @SerializedName("id")
    public long id;

    @SerializedName("ut")
    public long ut;

    @SerializedName("ct")
    public long ct;

    @SerializedName("start_time")
    public long start_time;

    /**
     * 广告结束时间
     */
    @SerializedName("end_time")
    public long end_time;

    @SerializedName("img_url")
    public String img_url;

    @SerializedName("img_localpath")
    public String img_localpath;

    /**
     * 横版大图
     */
    @SerializedName("img_url_x")
    public String img_url_x;

    @SerializedName("video_url")
    public String video_url;

    @SerializedName("impression_urls")
    public List<String> impression_urls;

    @SerializedName("click_urls")
    public List<String> click_urls;

    @SerializedName("callback")
    public String callback;

    @SerializedName("download_url")
    public String download_url;

    @SerializedName("invoke_url")
    public String invoke_url;

    @SerializedName("label")
    public String label;

    @SerializedName("mode")
    public int mode;

    @SerializedName("open_type")
    public int open_type;

    @SerializedName("open_url")
    public String open_url;

    /**
     * 落地页的url
     */
    @SerializedName("lp_open_url")
    public String lp_open_url;

    @SerializedName("pkg_name")
    public String pkg_name;

    @SerializedName("is_fullscreen")
    public int isFullscreen;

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

    @SerializedName("adExtra")
    public String adExtra;

    /**
     * Unlike the field of the same name in InMobiAdInfo, this one is not transient, so Java
     * serialization writes it along with the record and Gson's default exclusion of transient
     * fields does not cover it.
     */
    @Expose(serialize = false, deserialize = false)
    public AdClickTracker.CallbackHitter mCallbackHitter = new AdClickTracker.CallbackHitter();
}
