// Stand-in for the Baidu ad SDK (com.baidu.mobads.utils.AdStatsUtils): the SDK's own statistics upload; here it is only logged.
package com.baidu.mobads.utils;

import android.content.Context;
import android.util.Log;

public final class AdStatsUtils {
    private AdStatsUtils() {
    }

    public static void sendLog(Context context, String type, Object adInfo) {
        Log.i("AdStatsUtils", type + " " + adInfo);
    }
}
