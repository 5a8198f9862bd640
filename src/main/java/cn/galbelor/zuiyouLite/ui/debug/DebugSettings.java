package cn.galbelor.zuiyouLite.ui.debug;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.api.ApiUrls;

/**
 * Developer settings: the API server (the one setting ApiUrls keeps) and the address the
 * youth-protection curfew asks for the time.
 */
public class DebugSettings {

    private static final DebugSettings INSTANCE = new DebugSettings();
    private static final String DEFAULT_API_URL = "https://api.app.example";
    private static final String DEFAULT_TIME_URL = "https://www.baidu.com";

    public static DebugSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences("debug_settings", Context.MODE_PRIVATE);
    }

    public String getApiBaseUrl() {
        return ApiUrls.getBaseUrl();
    }

    public void setApiBaseUrl(String url) {
        ApiUrls.setBaseUrl(url);
    }

    /**
     * True when the API setting points at another server than the release one.
     */
    public boolean isTestServer() {
        return !DEFAULT_API_URL.equals(ApiUrls.getBaseUrl());
    }

    public String getTimeServerUrl() {
        return prefs().getString("time_server_url", DEFAULT_TIME_URL);
    }

    public void setTimeServerUrl(String url) {
        prefs().edit().putString("time_server_url", url).commit();
    }
}
