/*
 * Configures the feed SDK manager once per process and hands out ad-native instances.
 * initAdManager applies the app settings behind a double-checked flag. createAdNative passes the
 * static downloadListener, so that field has to be set before a call for the listener to apply.
 */
package com.solvevio.advertisement.toutiao.feed.loader;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadListener;
import com.solvevio.advertisement.adbasic.core.AdConfig;

public class TtAdManagerHolder {
    /**
     * volatile so that the unlocked first check sees the write made inside the lock.
     */
    private static volatile boolean initialized;
    public static TTGlobalAppDownloadListener downloadListener;

    /**
     * Returns null only for a null context; the manager itself comes from AdConfig.getContext(),
     * so the argument only gates the call.
     */
    public static TTAdManager initAdManager(Context context, TTGlobalAppDownloadListener downloadListener) {
        if (context == null) {
            return null;
        }

        TTAdManager adSdk = TTAdManagerFactory.getInstance(AdConfig.getContext());
        // 只初始化一次
        if (!initialized) {
            // Locks on the TtFeedAdSource class object, which any other code synchronizing on that
            // class also shares.
            synchronized (TtFeedAdSource.class) {
                if (!initialized) {
                    String appId = AdConfig.getAppId();
                    // An empty configured id is replaced by the fixed literal, and
                    // AdConfig.setTtAid records whichever value was used.
                    if (TextUtils.isEmpty(appId)) {
                        appId = "YOUR_TT_APP_ID";
                    }

                    adSdk.setAppId(appId)
                            .setName("示例应用")
                            .setTitleBarTheme(0)
                            .setPaid(false)
                            .setAllowShowNotifiFromSDK(false)
                            .setAllowLandingPageShowWhenScreenLock(false)
                            .setDirectDownloadNetworkType(4)
                            .isUseTextureView(true);

                    adSdk.setGender(1);

                    AdConfig.setTtAid(appId);

                    initialized = true;
                }
            }
        }

        // Runs on every call, so a non-null listener replaces the global one each time, while null
        // keeps the previous one.
        if (downloadListener != null) {
            adSdk.setGlobalAppDownloadListener(downloadListener);
        }

        return adSdk;
    }

    public static TTAdNative createAdNative() {
        TTAdManager adSdk = TtAdManagerHolder.initAdManager(AdConfig.getContext(), TtAdManagerHolder.downloadListener);
        if (adSdk != null) {
            return adSdk.createAdNative(AdConfig.getContext());
        }
        return null;
    }
}
