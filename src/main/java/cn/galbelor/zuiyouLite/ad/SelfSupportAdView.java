/*
 * Displays one self-served ad as a full-size image inside a container the caller supplies, and
 * turns its events into AdEventListener callbacks and tracking calls. render builds the image view
 * and wires the skip and image taps. When a listener is already set, render also reports the show
 * and the impression and starts two timers on the main looper. A tap calls onClick, then
 * handleClick tracks the click and opens a landing page, a browser intent or a deeplink according
 * to open_type. release drops the view, the ad data, pending timers and the listener, after which
 * clicks and timer messages do nothing.
 */
package cn.galbelor.zuiyouLite.ad;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melsania.jsbridge.JsBridgeParams;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.solvevio.advertisement.selfsupport.AdView;
import com.solvevio.advertisement.selfsupport.InMobiAdInfoAd;
import com.solvevio.advertisement.selfsupport.tracker.AdClickTracker;

import java.lang.ref.WeakReference;

public class SelfSupportAdView implements AdView {

    /**
     * Supplied at construction and set to null by release; handleClick checks it before acting.
     */
    private InMobiAdInfoAd adInfo;
    /**
     * Created in render and non-null only between a render that had a container and release, so
     * release uses it as the rendered flag.
     */
    private WebImageView imageView;

    /**
     * Rebuilt on every render call; release clears its queue and nulls it.
     */
    private TimeoutHandler timeoutHandler = null;

    private AdEventListener listener = null;

    public SelfSupportAdView(InMobiAdInfoAd info) {
        adInfo = info;
    }

    public InMobiAdInfoAd getAdInfo() {
        return adInfo;
    }

    /**
     * Branches on open_type. 0 opens lp_open_url in WebActivity, 2 fires an ACTION_VIEW intent for
     * open_url, 3 tries invoke_url and falls back to an ACTION_VIEW on lp_open_url, and 4 tries
     * invoke_url and falls back to WebActivity. Any other value closes the ad through the
     * listener.
     */
    private void handleClick() {
        if (imageView == null || adInfo == null) {
            return;
        }
        // Click URLs are tracked before any branch, so a click is counted even when the target
        // link is missing or fails to open.
        AdClickTracker.getInstance().track(adInfo.mCallbackHitter, adInfo.click_urls);
        if (adInfo.open_type == 0) {
            // lp
            if (TextUtils.isEmpty(adInfo.lp_open_url)) {
                ToastUtil.show("打开连接不存在！");
                return;
            }
            JsBridgeParams params = JsBridgeParams.create("", adInfo.lp_open_url);
            WebActivity.open(BaseApplication.getAppContext(), params, true);
        }else if (adInfo.open_type == 2) {
            //web
            if (TextUtils.isEmpty(adInfo.open_url)) {
                ToastUtil.show("打开连接不存在！");
                return;
            }
            try {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(adInfo.open_url));
                // The image view was built with the application context, so starting an activity
                // from it needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                imageView.getContext().startActivity(intent);
            } catch (Exception e) {
                ToastUtil.show("打开应用失败");
            }

        } else if(adInfo.open_type == 3) {
            // deeplink
            try {
                // invoke_url is not checked first; any exception while starting it falls through
                // to the landing-page fallback.
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(adInfo.invoke_url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getAppContext().startActivity(intent);

            } catch (Exception e) {
                if (!TextUtils.isEmpty(adInfo.lp_open_url)) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(adInfo.lp_open_url);
                        intent.setData(content_url);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseApplication.getAppContext().startActivity(intent);
                    } catch (Exception ex) {

                    }
                } else {
                    ToastUtil.show("打开应用失败");
                }
            }
        } else if (adInfo.open_type == 4) {
            // deeplink or lp
            try {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(adInfo.invoke_url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getAppContext().startActivity(intent);
            } catch (Exception e) {
                if (!TextUtils.isEmpty(adInfo.lp_open_url)) {
                    JsBridgeParams params = JsBridgeParams.create("", adInfo.lp_open_url);
                    WebActivity.open(BaseApplication.getAppContext(), params, true);
                } else {
                    ToastUtil.show("打开应用失败");
                }
            }
        }else {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    @Override
    public void render(ViewGroup rootView, View skipView) {
        // The handler holds the view only weakly, so delayed messages do not keep a dropped view
        // alive.
        timeoutHandler = new TimeoutHandler(Looper.getMainLooper(), this);
        // A missing container reports onFail and releases only when a listener is set; without a
        // listener the call just returns.
        if (rootView == null) {
            if (listener != null) {
                listener.onFail();
                release();
            }
            return;
        }
        imageView = new WebImageView(BaseApplication.getAppContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        // Clears whatever the container held before, so the ad image is its only child.
        rootView.removeAllViews();
        rootView.addView(imageView);
        imageView.setVisibility(View.VISIBLE);
        // With no image URL the empty view is still shown and still clickable.
        if (adInfo != null && adInfo.img_url != null && !TextUtils.isEmpty(adInfo.img_url)) {
            String img_url = adInfo.img_url;
            imageView.setImageURI(img_url);
        }

        if (skipView != null){
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            });
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick();
                }
                handleClick();
            }
        });

        // The timers, onShow and the impression report all depend on a listener set before render.
        // Example: a render at 0 ms calls onComplete at 5000 ms and releases at 6000 ms. Pending
        // messages are cleared first, so a repeated render restarts both timers.
        if (listener != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.sendEmptyMessageDelayed(10001, 5000);
            timeoutHandler.sendEmptyMessageDelayed(10002, 6000);

            listener.onShow();
            // adInfo must be non-null here because it is dereferenced without a check.
            AdClickTracker.getInstance().track(adInfo.mCallbackHitter, adInfo.impression_urls);
        }

    }

    /**
     * Must be called before render for the timers, onShow and the impression report to run.
     */
    public void setListener(AdEventListener l) {
        listener = l;
    }

    /**
     * Has no effect unless render created the image view, so a second call, or a call after a
     * render with a null container, changes nothing.
     */
    public void release() {
        if (imageView != null) {
            imageView.setOnClickListener(null);
            imageView = null;
            adInfo = null;
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
            listener = null;
        }
    }

    // 10001 marks the display as complete, 10002 releases the view.
    static class TimeoutHandler extends Handler {
        /**
         * The weak reference lets the view be collected while messages are still queued.
         */
        WeakReference<SelfSupportAdView> owner;
        TimeoutHandler(Looper looper, SelfSupportAdView v) {
            super(looper);
            owner = new WeakReference<>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            SelfSupportAdView view = owner.get();
            // Messages that arrive after the view was collected are ignored.
            if (view == null) return;
            switch (msg.what) {
                case 10001:
                    if (view.listener != null) {
                        view.listener.onComplete();
                    }
                    return;
                case 10002:
                    // Release runs only while a listener is still attached, so a view whose
                    // listener was already cleared by release is not released again.
                    if (view.listener != null) {
                        view.release();
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
