/*
 * Static store for the app context and several id strings. Each setter replaces the stored value
 * and each getter returns the latest one. init keeps only the first non-null context it receives,
 * so later calls leave it unchanged.
 */
package com.solvevio.advertisement.adbasic.core;

import android.content.Context;

/**
 * @description: 基础信息配置
 */
public class AdConfig {
    /**
     * Because the field is static, the stored context is held for as long as the class stays
     * loaded.
     */
    private static Context context;
    private static String appId = "";
    private static String deviceId = "";
    private static String oaid = "";
    private static String ttAid = "";
    private static String txAid = "";
    private static String imei = "";

    public static void init(Context ctx) {
        // A null argument leaves context null, so a later call can still set it.
        if (context == null) {
            context = ctx;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void setAppId(String apId) {
        appId = apId;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getTtAid() {
        // Read by AdVersionInfo when it builds its JSON object.
        return ttAid;
    }

    public static void setTtAid(String ttAid) {
        AdConfig.ttAid = ttAid;
    }

    public static void setOaid(String oaid) {
        AdConfig.oaid = oaid;
    }

    public static String getOaid() {
        return oaid;
    }

    public static void setDeviceId(String deviceId) {
        AdConfig.deviceId = deviceId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getTxAid() {
        return txAid;
    }

    public static void setTxAid(String txAid) {
        AdConfig.txAid = txAid;
    }
}
