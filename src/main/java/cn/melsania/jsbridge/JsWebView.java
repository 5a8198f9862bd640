/*
 * Takes calls from page JavaScript through an injected Java object. Each call is posted to the
 * main thread and routed to the handler registered under its name, or else to the default handler.
 * The handler's reply goes back by evaluating script that calls the page's _onResponse with the
 * same callback id. A static field records which instance is dispatching, so shared handlers can
 * ask about the caller.
 */
package cn.melsania.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose page can call Java handlers by name:
 * window.WebViewJavascriptBridge.callHandler(name, data, function(response) {...}).
 * Calls to names without a handler go to the default handler. The page-side object is
 * injected by JsWebViewClient when a page has loaded.
 */
public class JsWebView extends WebView {
    static final String INTERFACE_NAME = "ZYJsBridgeNative";

    /**
     * Keyed by handler name, and touched only on the main thread, through dispatch and
     * registration.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null only while a handler of some instance runs; it is shared by all instances.
     */
    private static JsWebView sDispatching;

    public JsWebView(Context context) {
        super(context);
        init();
    }

    public JsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeBridge(), INTERFACE_NAME);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        // A null handler is ignored, so a registered name always has a handler. Registering a name
        // again replaces its handler.
        if (handler != null) {
            handlers.put(name, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    boolean hasHandler(String name) {
        return handlers.containsKey(name);
    }

    /**
     * The web view whose handler is running now (handlers run on the main thread).
     */
    static JsWebView dispatching() {
        return sDispatching;
    }

    void dispatch(String name, String data, final String callbackId) {
        BridgeHandler handler = handlers.get(name);
        if (handler == null) {
            handler = defaultHandler;
        }
        // With neither a named nor a default handler, the call is dropped and the page's callback
        // never fires.
        if (handler == null) {
            return;
        }
        CallBackFunction callback = new CallBackFunction() {
            @Override
            public void onCallBack(String response) {
                respond(callbackId, response);
            }
        };
        // The previous value is restored in finally, so nested dispatches and handlers that throw
        // leave the field as it was.
        JsWebView previous = sDispatching;
        sDispatching = this;
        try {
            handler.handler(data, callback);
        } finally {
            sDispatching = previous;
        }
    }

    private void respond(final String callbackId, final String response) {
        // An empty id means the page passed no callback, so there is nothing to answer.
        if (callbackId == null || callbackId.length() == 0) {
            return;
        }
        // Both values are JSON-encoded so that they become valid JavaScript string literals; for
        // example, the id cb_1 becomes "cb_1" and a null response becomes null. The leading check
        // skips the call on a page without the bridge object.
        final String script = "window.WebViewJavascriptBridge && window.WebViewJavascriptBridge._onResponse("
                + JSON.toJSONString(callbackId) + "," + JSON.toJSONString(response) + ");";
        // evaluateJavascript must run on the main thread, so replies made on other threads are
        // posted to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }

    /**
     * Called from the page's JavaScript thread; handlers run on the main thread.
     */
    private class NativeBridge {
        @JavascriptInterface
        public void callHandler(final String name, final String data, final String callbackId) {
            // Posting means dispatch and sDispatching are only touched on the main thread, never
            // on the JavaScript thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(name, data, callbackId);
                }
            });
        }
    }
}
