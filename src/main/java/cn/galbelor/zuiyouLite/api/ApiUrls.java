package cn.galbelor.zuiyouLite.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.device.DeviceIdentifier;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.common.network.custom.AuthFailureHandler;
import cn.galbelor.zuiyouLite.common.network.custom.CustomRequestHeaders;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.upload.UploadClientFactory;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Server addresses and the parameters sent with every request. The API base URL (scheme, host and
 * port) is a setting kept in the "api_settings" preferences; the share and in-app (H5) domains
 * come from the app config.
 */
public class ApiUrls {

    private static final String PREFS = "api_settings";
    private static final String KEY_BASE_URL = "api_base_url";
    private static final String KEY_DEBUG_STATUS = "debug_status";

    private static final String DEFAULT_BASE_URL = "https://api.app.example";

    private static String baseUrl;
    private static String shareDomain = "share.app.example";
    private static String inappDomain = "h5.app.example";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, 0);
    }

    /**
     * Loads the API base URL setting. Until one is saved, the "api.base_url" system property gives
     * it (set before the app starts, e.g. by the start command and tests), else the placeholder.
     */
    public static void init() {
        String fallback = System.getProperty("api.base_url", DEFAULT_BASE_URL);
        Context context = BaseApplication.getAppContext();
        baseUrl = context == null ? fallback : prefs(context).getString(KEY_BASE_URL, fallback);
    }

    /**
     * Full base URL of the API, e.g. "https://api.app.example" or "http://127.0.0.1:8080". Read from
     * the setting on every call: the clients are built in Application.onCreate, before doInit runs
     * init(), and must not get a value left from an earlier start in the same process.
     */
    public static String getBaseUrl() {
        init();
        return baseUrl;
    }

    /**
     * Saves the API base URL and points the clients at it.
     */
    public static void setBaseUrl(String url) {
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        baseUrl = url;
        prefs(BaseApplication.getAppContext()).edit().putString(KEY_BASE_URL, url).commit();
        if (RetrofitClient.getInstance() != null) {
            RetrofitClient.init(url, new CustomRequestHeaders(), new AuthFailureHandler());
            UploadClientFactory.init(url, new CustomRequestHeaders(), new AuthFailureHandler());
        }
    }

    /**
     * host[:port] of the API base URL.
     */
    public static String getHost() {
        String url = getBaseUrl();
        int index = url.indexOf("://");
        return index >= 0 ? url.substring(index + 3) : url;
    }

    public static void setShareDomain(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            shareDomain = domain;
        }
    }

    public static void setInappDomain(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            inappDomain = domain;
        }
    }

    /**
     * Fills an H5 page template: "$$" stands for the in-app domain.
     */
    public static String resolve(String template) {
        return template.replace("$$", inappDomain);
    }

    public static String getPostUrl(long postId) {
        return "https://" + shareDomain + "/pp/post/" + postId;
    }

    public static String getPostShareUrl(PostDataBean post) {
        return getPostUrl(post.postId);
    }

    public static int getDebugStatus(Context context) {
        return prefs(context).getInt(KEY_DEBUG_STATUS, 0);
    }

    /**
     * The parameters every request carries (CommonParamsInterceptor adds them to the URL).
     */
    public static Map<String, String> commonParamMap() {
        Context context = BaseApplication.getAppContext();
        Map<String, String> params = new LinkedHashMap<>();
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            // keep the empty version
        }
        String token = CacheConfig.getAccountHelper().getToken();
        params.put("h_av", version);
        params.put("h_dt", "0");
        params.put("h_os", String.valueOf(Build.VERSION.SDK_INT));
        params.put("h_model", Build.MODEL == null ? "" : Build.MODEL);
        params.put("h_did", DeviceIdentifier.getDid(context));
        params.put("h_m", String.valueOf(CacheConfig.getAccountHelper().getUserId()));
        params.put("token", token == null ? "" : token);
        return params;
    }

    public static JSONObject commonParams() {
        JSONObject object = new JSONObject();
        fillCommonParams(object);
        return object;
    }

    public static String getCommonParams() {
        return JSON.toJSONString(commonParamMap());
    }

    public static void fillCommonParams(JSONObject object) {
        Map<String, String> params = commonParamMap();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            try {
                object.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // org.json only throws for a null key
            }
        }
    }
}
