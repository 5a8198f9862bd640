/*
 * Shows a post whose body is an embedded web page inside a list row. bindContent hides the page
 * area and divider when the post has no page URL. Otherwise it loads the URL through loadWebPage
 * and then decides whether to show a province and city location line. loadWebPage keeps the
 * current JsWebView when it already shows the same URL; otherwise it destroys that view, builds a
 * new one, wires the bridge, clients and script handlers, and loads the page. The media hooks do
 * nothing and getMediaView returns null, because this row holds no image or video.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.melsania.jsbridge.JsBridge;
import cn.melsania.jsbridge.JsWebChromeClient;
import cn.melsania.jsbridge.JsWebView;
import cn.melsania.jsbridge.JsWebViewClient;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.WebViewUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.ui.webview.WebJsHandlers;

import com.solvevio.components.log.Logger;

public class PostViewHolderWeb extends PostViewHolder {


    @BindView(R.id.post_holder_web_container)
    FrameLayout webContainer;

    @BindView(R.id.location_sign)
    View cityWide;

    @BindView(R.id.location)
    TextView cityWideContent;

    @BindView(R.id.post_holder_divide_view)
    View divideView;

    /**
     * Null until the first page is bound, then replaced each time a different URL is bound.
     */
    JsWebView webView;

    /**
     * One instance is shared by every web view this holder creates; each progress update passes
     * the view to Logger.attachWebView before the default handling runs.
     */
    JsWebChromeClient webChromeClient = new JsWebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.attachWebView(view, true);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    public PostViewHolderWeb(View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void loadMedia(PostDataBean postDataBean, boolean autoPlay) {
    }

    @Override
    public void bindImage(PostDataBean postDataBean) {
    }

    @Override
    protected void bindContent(PostDataBean postDataBean) {
        // A missing webPage or empty URL returns before the location logic, so cityWide keeps
        // whatever visibility an earlier bind gave it.
        if (postDataBean.webPage == null || (TextUtils.isEmpty(postDataBean.webPage.url))) {
            webContainer.setVisibility(View.GONE);
            divideView.setVisibility(View.GONE);
            return;
        } else {
            webContainer.setVisibility(View.VISIBLE);
            divideView.setVisibility(View.VISIBLE);
            loadWebPage(postDataBean.webPage.url);
        }

        // The location line starts hidden and is shown only if text is built below; a
        // postExpressBean that canShow for this fromType takes precedence and keeps it hidden.
        cityWide.setVisibility(View.GONE);
        boolean hideLocation = (postDataBean.postExpressBean != null && postDataBean.postExpressBean.canShow(fromType.fromValue));
        if (hideLocation)
            return;
        if (postDataBean.locationCityWideBean != null) {
            // Province and city are joined, and either is skipped when null; if both are null the
            // text is empty and the line stays hidden.
            StringBuilder builder = new StringBuilder();
            if (postDataBean.locationCityWideBean.province != null) {
                builder.append(postDataBean.locationCityWideBean.province);
            }
            if (postDataBean.locationCityWideBean.city != null) {
                if (postDataBean.locationCityWideBean.province != null)
                    builder.append("");
                builder.append(postDataBean.locationCityWideBean.city);
            }
            final String ipText = builder.toString();
            if (!"".equals(ipText)) {
                cityWide.setVisibility(View.VISIBLE);
                cityWideContent.setText(ipText);
            }
        }
    }

    @Override
    public View getMediaView() {
        return null;
    }

    @Override
    public void stopMedia(PostDataBean data) {
    }

    protected void loadWebPage(String url) {
        if (webView != null) {
            // The same page is already loaded, keep it
            if (!TextUtils.isEmpty(url) && url.equals(webView.getUrl())) {
                return;
            }
            // Child views are removed and the old view is destroyed before its reference is
            // dropped, so a replaced page does not keep running behind the new one.
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        // The view is built with the application context rather than the activity; the container
        // is emptied first, so it holds at most one web view.
        webView = new JsWebView(BaseApplication.getAppContext());
        webContainer.removeAllViews();
        // -1 for both sizes is MATCH_PARENT, so the page fills the container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        webContainer.addView(webView, params);
        JsBridge.setup(webView, null, "");
        webView.setVerticalScrollBarEnabled(true);
        JsWebViewClient webViewClient = new JsWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        WebViewUtils.configure(webView);

        // A close request from the page finishes the hosting activity only when the page reports
        // that its own history is empty.
        WebJsHandlers.registerWindowHandlers(webView, new WebJsHandlers.WindowCloser() {
            @Override
            public void onCloseRequest(boolean internalHistoryEmpty) {
                if (internalHistoryEmpty)
                    activity.finish();
            }
        }, activity);

        WebJsHandlers.registerBasicHandlers(webView, activity);
        // Loading starts only after the clients and handlers are registered, so they are already
        // in place for the first page load.
        webView.loadUrl(url);
    }
}
