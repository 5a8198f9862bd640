/*
 * Hosts a web page in a JS-bridge WebView and answers the page's requests. open checks the params
 * and starts the screen, optionally for a result. onCreate builds the WebView in code, sets the
 * title, registers the WebJsHandlers handlers with the request codes below and loads the url.
 * shouldIntercept keeps the page's callback and starts the login screen for a guest.
 * onActivityResult then answers that callback for the login, bind or upload request codes. Back
 * steps through the page history before leaving the screen.
 */
package cn.galbelor.zuiyouLite.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;

import cn.melsania.jsbridge.JsBridge;
import cn.melsania.jsbridge.JsBridgeParams;
import cn.melsania.jsbridge.JsWebChromeClient;
import cn.melsania.jsbridge.JsWebView;
import cn.melsania.jsbridge.JsWebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * A web page with the JS bridge: the title from the params (else the page's own), the handlers of
 * WebJsHandlers, and the answers of login, phone binding and upload sent back to the page.
 */
public class WebActivity extends BaseActivity implements WebJsHandlers.WindowCloser, WebJsHandlers.LoginChecker {

    private static final String KEY_PARAMS = "key_web_params";
    private static final String KEY_FROM_AD = "key_web_from_ad";
    /**
     * These request codes are shared by the handlers registered in onCreate and by
     * onActivityResult; a result with any other code is not sent to the page.
     */
    private static final int REQ_LOGIN = 1001;
    private static final int REQ_BIND = 1002;
    private static final int REQ_UPLOAD = 1003;

    private JsWebView webView;
    private TextView titleView;
    private JsBridgeParams params;
    /**
     * The single callback awaiting an activity result; a newer request replaces it, and it is
     * cleared once answered.
     */
    private CallBackFunction pendingCallback;

    public static void open(Context context, JsBridgeParams params) {
        open(context, params, false);
    }

    /**
     * fromAd: a page an ad opens (it may be opened from a non-activity context).
     */
    public static void open(Context context, JsBridgeParams params, boolean fromAd) {
        // Without params or a url, no screen is started at all.
        if (params == null || TextUtils.isEmpty(params.url)) {
            return;
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(KEY_PARAMS, params);
        intent.putExtra(KEY_FROM_AD, fromAd);
        if (!(context instanceof Activity)) {
            // Android requires this flag when an activity is started from a context that is not an
            // activity, such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * With a request code above 0 the page is opened for a result.
     */
    public static void open(Activity activity, JsBridgeParams params, int requestCode) {
        if (params == null || TextUtils.isEmpty(params.url)) {
            return;
        }
        // A request code of 0 or below, for example 0, falls back to a plain start, so no result
        // comes back to the caller.
        if (requestCode <= 0) {
            open(activity, params);
            return;
        }
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(KEY_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        params = (JsBridgeParams) getIntent().getSerializableExtra(KEY_PARAMS);
        // The same check is repeated on the receiving side; a screen without params or a url
        // closes at once.
        if (params == null || TextUtils.isEmpty(params.url)) {
            finish();
            return;
        }
        titleView = findViewById(R.id.web_title);
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button goes through onBackPressed, so it also walks back
                // through the web history first.
                onBackPressed();
            }
        });
        if (!TextUtils.isEmpty(params.title)) {
            titleView.setText(params.title);
        }

        // The WebView is created in code and added to the container to fill it, rather than being
        // declared in the layout.
        webView = new JsWebView(this);
        ((FrameLayout) findViewById(R.id.web_container)).addView(webView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        JsBridge.setup(webView, null, null);
        webView.setWebViewClient(new JsWebViewClient(webView));
        webView.setWebChromeClient(new JsWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title is used only when the params gave none, so a given title is
                // never overwritten.
                if (TextUtils.isEmpty(params.title)) {
                    titleView.setText(title);
                }
            }
        });
        WebJsHandlers.registerBasicHandlers(webView, this);
        WebJsHandlers.registerWindowHandlers(webView, this, this);
        WebJsHandlers.registerPhoneBindHandler(webView, this, REQ_BIND, this);
        WebJsHandlers.registerUploadHandler(webView, this, REQ_UPLOAD, this);
        WebJsHandlers.registerLoginHandler(webView, REQ_LOGIN, this, this);
        webView.loadUrl(params.url);
    }

    public JsWebView getWebView() {
        return webView;
    }

    @Override
    public void onCloseRequest(boolean shouldClose) {
        if (shouldClose) {
            finish();
        }
    }

    /**
     * Keeps the page's callback for the result. A guest is sent to the login screen first and
     * the request stops there.
     */
    @Override
    public boolean shouldIntercept(CallBackFunction e) {
        // The callback is stored before the guest check, so the login result, and any later bind
        // or upload result, can be sent to it.
        pendingCallback = e;
        if (CacheConfig.getAccountHelper().isGuest()) {
            // The login screen is started with REQ_LOGIN; returning true tells the caller that the
            // request was taken over here.
            ActivityLogin.start(this, "h5", 1000, REQ_LOGIN);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pendingCallback != null && (requestCode == REQ_LOGIN || requestCode == REQ_BIND || requestCode == REQ_UPLOAD)) {
            JSONObject result = new JSONObject();
            // The page receives a JSON object whose ret is "1" for RESULT_OK and "-1" for anything
            // else, including a cancel.
            result.put("ret", resultCode == RESULT_OK ? "1" : "-1");
            pendingCallback.onCallBack(result.toJSONString());
            // The callback is cleared so that a second result is not sent to it.
            pendingCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before the activity's own teardown; it may be null when
            // onCreate finished early.
            webView.destroy();
        }
        super.onDestroy();
    }
}
