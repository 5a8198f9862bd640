/*
 * Clears the stored guide-shown flag in the common preferences. Guests use a fixed key, and
 * signed-in users use a key suffixed with an underscore and their user id.
 */
package cn.galbelor.zuiyouLite.widget.guide;

import cn.galbelor.zuiyouLite.common.cache.CacheConfig;

public class GuideUtils {
    private static String keyForUser(String origin) {
        return origin + "_" + CacheConfig.getAccountHelper().getUserId();
    }

    public static void resetGuideShown() {
        String key;
        if (CacheConfig.getAccountHelper().isGuest()) {
            key = "key_show_get_fish_circle";
        } else {
            key = keyForUser("key_show_get_fish_guide_icon");
        }
        CacheConfig.getCommonPrefs().edit().putBoolean(key, false).apply();
    }
}
