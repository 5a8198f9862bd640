package cn.galbelor.zuiyouLite.ad.landpage;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of a landing page: url loading is decided by shouldOverrideUrl; when it throws
 * the WebView loads the url itself.
 */
public class LandPageWebViewClient extends WebViewClient {
    protected final WebView webView;

    public LandPageWebViewClient(WebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            return shouldOverrideUrl(view, url);
        } catch (Exception e) {
            return false;
        }
    }

    protected boolean shouldOverrideUrl(WebView webView, String url) throws Exception {
        return false;
    }
}
