package cn.melsania.jsbridge;

/**
 * Lets the shared handlers ask about the web view whose handler is running.
 */
public class JsWebViewAccess {

    public static boolean hasHandler(String name) {
        JsWebView webView = JsWebView.dispatching();
        return webView != null && webView.hasHandler(name);
    }
}
