// Stand-in for the Pangle (TouTiao) ad SDK (com.bytedance.sdk.openadsdk.TTAdManager): keeps the settings it is given; the ad natives it makes report "no ad".
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    private String appId;
    private String name;
    private int titleBarTheme;
    private boolean paid;
    private boolean allowShowNotify;
    private boolean allowLandingPageOnLock;
    private int[] directDownloadNetworkType;
    private boolean useTextureView;
    private int gender;
    private TTGlobalAppDownloadListener globalAppDownloadListener;
    private TTGlobalAppDownloadController downloadController;

    TTAdManager() {
    }

    /**
     * Setters here only store values that nothing in the stub reads; the SDK applies them.
     */
    public TTAdManager setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public TTAdManager setName(String name) {
        this.name = name;
        return this;
    }

    public TTAdManager setTitleBarTheme(int theme) {
        this.titleBarTheme = theme;
        return this;
    }

    public TTAdManager setPaid(boolean paid) {
        this.paid = paid;
        return this;
    }

    public TTAdManager setAllowShowNotifiFromSDK(boolean allow) {
        this.allowShowNotify = allow;
        return this;
    }

    public TTAdManager setAllowLandingPageShowWhenScreenLock(boolean allow) {
        this.allowLandingPageOnLock = allow;
        return this;
    }

    public TTAdManager setDirectDownloadNetworkType(int... types) {
        this.directDownloadNetworkType = types;
        return this;
    }

    public TTAdManager isUseTextureView(boolean useTextureView) {
        this.useTextureView = useTextureView;
        return this;
    }

    public TTAdManager setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public TTAdManager setGlobalAppDownloadListener(TTGlobalAppDownloadListener listener) {
        this.globalAppDownloadListener = listener;
        return this;
    }

    /**
     * Ignores the context; the returned native answers each feed request with no ad, where the
     * SDK's native requests ads from its servers.
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    public synchronized TTGlobalAppDownloadController getGlobalAppDownloadController(Context context) {
        if (downloadController == null) {
            downloadController = new TTGlobalAppDownloadController();
        }
        return downloadController;
    }
}
