/*
 * Picks the AdTracker for a guid: exactly "xiaomi" yields MiuiAdEventTracker, and anything else,
 * including null or empty, yields DefaultAdTracker.
 */
package cn.galbelor.zuiyouLite.ad.tracking;

import android.text.TextUtils;

public class AdTrackerFactory {

    public static AdTracker createTracker(String guid) {
        if (!TextUtils.isEmpty(guid)) {
            if (guid.equals("xiaomi")) {
                return new MiuiAdEventTracker();
            }
        }
        return new DefaultAdTracker();
    }
}
