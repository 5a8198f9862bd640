/*
 * Shows a web page in a rounded, title-less dialog and lets that page call three native handlers:
 * close the dialog, read account and common request data, and show a toast. The constructor only
 * sizes the window, to screen width minus twice the margin and the given height. Callers must call
 * loadCaptcha next, which creates the web view, wires the bridge and starts loading the URL, and
 * show the dialog only if it returns true. Back presses step through the web history first, and
 * stopping the dialog destroys the web view and clears the field.
 */
package cn.galbelor.zuiyouLite.ui.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import cn.melsania.jsbridge.JsBridge;
import cn.melsania.jsbridge.JsWebChromeClient;
import cn.melsania.jsbridge.JsWebView;
import cn.melsania.jsbridge.JsWebViewClient;
import cn.melsania.jsbridge.data.JSToast;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.base.util.WebViewUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.Account;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.widget.RoundCornerFrameLayout;

import com.alibaba.fastjson.JSON;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solvevio.components.log.Logger;

import org.json.JSONObject;

public class CaptchaDialog extends Dialog {

    /**
     * Inflated root layout, clipped to 20 dp corners; loadCaptcha adds the web view into it.
     */
    private RoundCornerFrameLayout container;
    /**
     * Null until loadCaptcha builds it, and null again after onStop, so the back and stop paths
     * both check it first.
     */
    private JsWebView webView;

    public CaptchaDialog(Context context, int marginPx, int heightPx) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog window's background is made transparent so that it does not show around the
        // container's rounded corners.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        container = (RoundCornerFrameLayout)
                LayoutInflater.from(context).inflate(R.layout.dialog_captcha, null);
        int radius = DimenUtil.dpToPx(20);
        container.setCornerRadius(radius, radius, radius, radius);
        // Width leaves marginPx free on each side, e.g. a 1080 px screen with a 60 px margin gives
        // a 960 px wide dialog.
        int w = DimenUtil.getScreenWidth() - 2 * marginPx;
        setContentView(container, new ViewGroup.LayoutParams(w, heightPx));
    }

    /**
     * Returns false after a toast when no web view could be built, and true once the handlers are
     * set up and the page has started loading.
     */
    public boolean loadCaptcha(String url) {
        try {
            // Built with the application context rather than the dialog's own context.
            webView = new JsWebView(BaseApplication.getAppContext());
        } catch (Exception e) {
            Logger.e("CaptchaDialog", e);
            ErrorReporter.report(e);

            // This exception type returns at once; any other exception falls through to the null
            // check below, which also gives up when creation failed.
            if (e instanceof PackageManager.NameNotFoundException) {
                ToastUtil.show("");
                return false;
            }
        }
        if (webView == null) {
            ToastUtil.show("");
            return false;
        }

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Fills the container, so the page takes the full size set in the constructor.
        container.addView(webView, lp);

        JsWebChromeClient webChromeClient = new JsWebChromeClient() {
        };

        JsWebViewClient webViewClient = new JsWebViewClient(webView);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        JsBridge.setup(webView, null, "");
        webView.setVerticalScrollBarEnabled(false);
        WebViewUtils.configure(webView);

        webView.loadUrl(url);

        webView.registerHandler("closeWindow", new com.github.lzyzsd.jsbridge.BridgeHandler() {
            @Override
            public void handler(String data, com.github.lzyzsd.jsbridge.CallBackFunction callback) {
                // Dismissing also runs onStop, which destroys the web view.
                dismiss();
            }
        });

        webView.registerHandler("getDeviceInfo", new com.github.lzyzsd.jsbridge.BridgeHandler() {
            @Override
            public void handler(String data, com.github.lzyzsd.jsbridge.CallBackFunction callback) {
                // The page gets a reply only when it passed a callback.
                if (callback != null) {
                    JSONObject result = new JSONObject();
                    Account account = CacheConfig.getAccountHelper();
                    long mid = account.getUserId();
                    // userstatus is 0 when the user id is 0, 1 for a guest and 2 otherwise, e.g.
                    // id 123 and not a guest gives 2.
                    int userstatus = (mid == 0) ? 0 : (account.isGuest()) ? 1 : 2;

                    try {
                        result.put("userstatus", userstatus);
                        MemberInfoBean info = account.getMemberInfo();
                        // isbind and nickname are sent only when member info exists; if a put
                        // fails, the trace is printed and the partial result is still sent.
                        if (info != null) {
                            int isbind = info.hasPhoneBind() ? 1 : 0;
                            result.put("isbind", isbind);
                            result.put("nickname", info.nickName);
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                    // The common request parameters are added before the object is sent back as a
                    // JSON string.
                    ApiUrls.fillCommonParams(result);
                    callback.onCallBack(result.toString());
                }
            }
        });

        webView.registerHandler("toast", new com.github.lzyzsd.jsbridge.BridgeHandler() {
            @Override
            public void handler(String data, com.github.lzyzsd.jsbridge.CallBackFunction callback) {

                // Data from the page is parsed as a JSToast, and only a non-empty text is shown.
                JSToast toast = JSON.parseObject(data, JSToast.class);
                if (toast != null && !TextUtils.isEmpty(toast.text)) {
                    ToastUtil.show(toast.text);
                }

            }
        });

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while there is web history, and closes the dialog only
        // when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null) {
            // Nulling the field after destroy keeps a later back press or stop from touching the
            // destroyed view.
            webView.destroy();
            webView = null;
        }
    }
}
