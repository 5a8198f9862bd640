/*
 * Checks whether a string is an absolute http or https URL.
 */
package cn.galbelor.base.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * URL checks.
 */
public class UrlUtil {

    /**
     * An http(s) URL with a host.
     */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && !TextUtils.isEmpty(uri.getHost());
    }
}
