/*
 * Lazily takes the device id from AdConfig as the app id, caches it in a static field and passes
 * it back through AdConfig.setTxAid.
 */
package com.solvevio.advertisement.gdt.feed.implGDT;

import android.text.TextUtils;

import com.solvevio.advertisement.adbasic.core.AdConfig;

public class AppIdProvider {
    private static boolean initialized = false;
    private static String appId = "";

    public static String getAppId() {
        // While the cache is empty the lookup and setTxAid repeat on every call, so an empty
        // device id is retried each time.
        if (TextUtils.isEmpty(appId)) {
            appId = AdConfig.getDeviceId();
            if (TextUtils.isEmpty(appId)) {
                appId = "";
            }
            AdConfig.setTxAid(appId);
        }
        return appId;
    }
}
