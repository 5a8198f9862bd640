/*
 * Shows a web page, whose URL comes in the launch intent, on a full-screen screen whose title
 * follows the page title, and lets the user share a snapshot of that page. onCreate binds the
 * views and builds a JsWebView in code. It adds the web view to the container, hooks up the JS
 * bridge, clients and handlers, and loads the URL. The web view follows the activity's lifecycle:
 * it is resumed, paused, and finally detached and destroyed in onDestroy. Sharing draws the page
 * into an RGB_565 bitmap, writes it to a cache file and hands both to ShareManager for the picked
 * platform.
 */
package cn.galbelor.zuiyouLite.ui.me.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.melsania.jsbridge.JsBridge;
import cn.melsania.jsbridge.JsWebChromeClient;
import cn.melsania.jsbridge.JsWebView;
import cn.melsania.jsbridge.JsWebViewClient;
import cn.galbelor.base.util.BitmapUtils;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.base.util.WebViewUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.share.ShareManager;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.webview.WebJsHandlers;
import cn.galbelor.zuiyouLite.widget.popup.ShareItem;
import cn.galbelor.zuiyouLite.widget.popup.ShareSheet;

import com.umeng.analytics.MobclickAgent;

public class ActivitySharePoint extends BaseActivity {

    private Unbinder binder;
    /**
     * Created in initWebView rather than bound from the layout; onDestroy sets it to null, and
     * posted work and lifecycle calls check for that.
     */
    private JsWebView webView;
    @BindView(R.id.share_point_container)
    FrameLayout webContainer;
    @BindView(R.id.share_point_title)
    TextView shareTitle;
    @BindView(R.id.share_point_button)
    View shareButton;


    /**
     * The URL travels under "key_share_url", which initWebView reads back; NEW_TASK lets a caller
     * start this screen from a context that is not an activity.
     */
    public static void start(Context context, String webUrl) {
        Intent intent = new Intent(context, ActivitySharePoint.class);
        intent.putExtra("key_share_url", webUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_point);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        binder = ButterKnife.bind(this);
        initView();
    }


    @Override
    protected void onResume() {
        // The analytics event is logged on every resume, not only on the first.
        MobclickAgent.onEvent(this, "newyear_snapshot_share", "");
        // The null check covers calls after onDestroy, which clears the field.
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }


    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The web view is taken out of the view hierarchy before it is destroyed.
        if (webContainer != null) {
            webContainer.removeAllViews();
        }

        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        // Guarded in case onCreate did not get as far as binding.
        if (binder != null) {
            binder.unbind();
        }
        super.onDestroy();
    }


    private void initView() {
        initWebView();
        bindClickListeners();
    }


    /**
     * enableSlowWholeDocumentDraw must be called before any WebView is created in the process, so
     * it comes before new JsWebView.
     */
    private void initWebView() {
        // Needed so the whole page, not only the visible part, can be drawn into a bitmap
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        webView = new JsWebView(this);
        // Clearing the container first keeps exactly one web view in it.
        webContainer.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.addView(webView, layoutParams);

        JsBridge.setup(webView, null, "");
        webView.setVerticalScrollBarEnabled(true);

        JsWebChromeClient webChromeClient = new JsWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // shareTitle is null once unbound; an empty title keeps the current text.
                if (shareTitle == null || TextUtils.isEmpty(title)) {
                    return;
                }
                shareTitle.setText(title);
            }
        };

        JsWebViewClient webViewClient = new JsWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        };

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        WebViewUtils.configure(webView);

        WebJsHandlers.registerBasicHandlers(webView, this);

        // A close request from the page finishes the activity only when animation is true; a
        // request with false is ignored.
        WebJsHandlers.registerWindowHandlers(webView, new WebJsHandlers.WindowCloser() {
            @Override
            public void onCloseRequest(boolean animation) {
                if (animation) {
                    finish();
                }
            }
        }, this);

        // Reads back the URL that start put in the intent.
        String webUrl = getIntent().getStringExtra("key_share_url");
        webView.loadUrl(webUrl);
    }


    private void bindClickListeners() {
        // Besides the share button, three separate views close the screen, all by finishing it.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });


        findViewById(R.id.share_point_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.share_point_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.share_point_back_m).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    private void showShareDialog() {
        ShareSheet dialog = new ShareSheet(this);
        dialog.addFirstOptions(ShareItem.getBasicShareItems());
        dialog.setOnItemClickListener(new ShareSheet.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                shareToPlatform(position);
                // shareToPlatform only posts the capture, so this event records the pick rather
                // than a completed share.
                MobclickAgent.onEvent(ActivitySharePoint.this, "newyear_snapshot_share", "");
            }
        });
        dialog.show(false);
    }


    private void shareToPlatform(final int shareType) {
        // A fixed cache path, so each share overwrites the previous page image.
        final String path = CacheConfig.getCacheSettings().getCacheDir() + "_share_web.jpg";

        webView.post(new Runnable() {
            @Override
            public void run() {
                // onDestroy nulls webView; if the activity was destroyed before this ran, the
                // share is skipped.
                if (webView == null) {
                    return;
                }

                Bitmap bitmap = captureWebView();
                if (bitmap == null) {
                    return;
                }

                boolean saved = BitmapUtils.saveBitmap(bitmap, path);
                if (!saved) {
                    ToastUtil.show("");
                }

                // The share proceeds whatever the save result, with both the bitmap and the path.
                ShareManager.getInstance().shareImage(shareType, ActivitySharePoint.this, bitmap, path);

                // The bitmap is freed as soon as shareImage returns and cannot be drawn after
                // this.
                bitmap.recycle();
            }
        });
    }


    /**
     * Measuring with UNSPECIFIED specs lets the web view report its full content size. The bitmap
     * is sized to that, using RGB_565 at 2 bytes per pixel with no alpha. For example, a 1080 by
     * 5000 page needs 1080 × 5000 × 2 = 10,800,000 bytes, about 10.3 MB.
     */
    private Bitmap captureWebView() {
        // Measure unconstrained to get the full content size of the page
        webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The drawing cache is built here, but the returned bitmap is filled by draw(canvas), not
        // copied from that cache.
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();
        // Bitmap.createBitmap throws if either measured dimension is zero.
        Bitmap bitmap = Bitmap
                .createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }


}
