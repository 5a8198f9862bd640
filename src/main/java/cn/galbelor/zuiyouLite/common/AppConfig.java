/*
 * Holds app-wide static settings: a map from numeric share type to channel name, a builder for
 * recommend-refresh preference keys, and a hidden folder path on external storage.
 */
package cn.galbelor.zuiyouLite.common;

import android.os.Environment;

import java.util.HashMap;

public class AppConfig {

    public static final HashMap<Integer, String> shareChannelNames = new HashMap<>();

    static {
        // {type, channel}
        shareChannelNames.put(1, "wechat");
        shareChannelNames.put(2, "wechatCircle");
        shareChannelNames.put(3, "weibo");
        shareChannelNames.put(4, "qqzone");
        shareChannelNames.put(5, "qq");
    }
    /**
     * Prefixes the argument, so "home" gives key_refresh_recommend_home.
     */
    public static String getRefreshRecommendKey(String str) {
        return "key_refresh_recommend_" + str;
    }
    public static String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.xc/";
}
