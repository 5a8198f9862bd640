/*
 * Runs a script after each page finishes loading. It defines the page's bridge object unless one
 * already exists, then fires the ready event. The bridge forwards calls to the Java object that
 * JsWebView registers, and keeps each callback by id until JsWebView answers through _onResponse,
 * which removes it.
 */
package cn.melsania.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Puts the page-side bridge object into every loaded page of its JsWebView, then fires the
 * page's "WebViewJavascriptBridgeReady" event.
 */
public class JsWebViewClient extends WebViewClient {
    /**
     * Callback ids are cb_ plus a counter and a millisecond time, for example cb_3_ followed by
     * the time; a call without a callback sends an empty id. Data that is not a string is
     * JSON-encoded, and undefined becomes an empty string.
     */
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={},seq=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){"
            + "var id='';if(cb){id='cb_'+(++seq)+'_'+Date.now();callbacks[id]=cb;}"
            + "if(typeof data!=='string'){data=data===undefined?'':JSON.stringify(data);}"
            + "window." + JsWebView.INTERFACE_NAME + ".callHandler(name,data,id);},"
            + "_onResponse:function(id,resp){var cb=callbacks[id];if(cb){delete callbacks[id];cb(resp);}}"
            + "};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    protected final JsWebView webView;

    public JsWebViewClient(JsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Injection waits for onPageFinished, so page scripts that run earlier cannot see the
        // bridge yet and have to listen for the ready event.
        view.evaluateJavascript(BRIDGE_JS, null);
    }
}
