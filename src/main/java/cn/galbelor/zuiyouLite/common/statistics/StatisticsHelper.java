package cn.galbelor.zuiyouLite.common.statistics;

import android.app.Activity;

import cn.galbelor.zuiyouLite.common.cache.CacheConfig;

/**
 * Counts app starts: how many times and when the app was last started (common preferences).
 */
public class StatisticsHelper {

    public static void record(Activity activity) {
        int starts = CacheConfig.getCommonPrefs().getInt("key_start_count", 0);
        CacheConfig.getCommonPrefs().edit()
                .putInt("key_start_count", starts + 1)
                .putLong("key_last_start_time", System.currentTimeMillis())
                .apply();
    }
}
