package cn.melsania.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Prepares a web view for the app's pages: JavaScript on, and the app's user agent.
 */
public class JsBridge {

    /**
     * @param webView  the web view
     * @param unused   callers pass null
     * @param uaSuffix appended to the app's user agent when not empty
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setup(WebView webView, Object unused, String uaSuffix) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        String ua = getUserAgent(webView.getContext());
        if (!TextUtils.isEmpty(uaSuffix)) {
            ua = ua + " " + uaSuffix;
        }
        settings.setUserAgentString(ua);
    }

    /**
     * The system web user agent followed by "package/versionName".
     */
    public static String getUserAgent(Context context) {
        String base;
        try {
            base = WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            base = System.getProperty("http.agent", "");
        }
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return base + " " + context.getPackageName() + "/" + version;
    }
}
