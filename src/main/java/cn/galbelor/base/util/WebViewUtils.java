package cn.galbelor.base.util;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's standard web view settings.
 */
public class WebViewUtils {

    /**
     * Turns on JavaScript, DOM storage and wide viewport for a WebView; any view loses its
     * over-scroll glow.
     */
    public static void configure(View view) {
        if (view == null) {
            return;
        }
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (view instanceof WebView) {
            WebSettings settings = ((WebView) view).getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
}
