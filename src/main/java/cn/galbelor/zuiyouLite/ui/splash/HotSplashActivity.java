/*
 * Hot-start splash screen that shows a sponsored splash ad and then closes itself. onCreate reads
 * the cached activity config and the splash ad config. tryNextAd then walks the ad slots by
 * adIndex and loads each one through an AdCallback; an error inside the timeout moves on to the
 * next slot, and otherwise the splash ends. SplashHandler drives two delayed messages: WM_GO_MAIN
 * ends the splash through onSplashTimeout, and WM_UPDATE_COUNTDOWN ticks the skip label once a
 * second. Once the activity has been paused, coming back to it finishes it instead of resuming the
 * splash.
 */
package cn.galbelor.zuiyouLite.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsania.jsbridge.JsBridgeParams;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ad.SelfSupportAdView;
import cn.galbelor.zuiyouLite.ad.SplashErrorReporter;
import cn.galbelor.zuiyouLite.ad.adconfig.AdConfigManager;
import cn.galbelor.zuiyouLite.ad.tracking.AdReporter;
import cn.galbelor.zuiyouLite.api.ad.AdService;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.data.ActivityConfigInfo;
import cn.galbelor.zuiyouLite.json.AdSplashInfo;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;

import com.common.ui.statusbar.StatusBarUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.notch.NotchUtil;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.adbasic.bean.AdCodeMap;
import com.solvevio.advertisement.display.AdCallback;
import com.solvevio.advertisement.display.AdData;
import com.solvevio.advertisement.gdt.splash.SplashLoader;
import com.solvevio.advertisement.selfsupport.InMobiAdInfoAd;
import com.solvevio.advertisement.selfsupport.adapter.SelfAdFactory;
import com.solvevio.components.log.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import rx.Subscriber;

public class HotSplashActivity extends AppCompatActivity {
    /**
     * Starts the splash with a plain intent and no extras; everything it shows is read from cached
     * config in onCreate.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HotSplashActivity.class);
        context.startActivity(intent);
    }


    /**
     * Whole seconds left on the skip label, decremented by each countdown tick.
     */
    private int countdown;
    private ActivityConfigInfo activityConfig;
    private AdSplashInfo splashAd;
    private TextView skipButton;
    /**
     * SplashHandler keeps only a weak reference, so messages still pending for a collected
     * activity are dropped.
     */
    private Handler handler = new SplashHandler(this);
    private SimpleDraweeView adImage; //闪屏广告图片

    private View leftTopIcon;
    private View rightBottomIcon;
    private Bitmap splashBitmap; //闪屏图片
    /**
     * Stays true until showSplashAd runs, so taps on the ad image do nothing before then.
     */
    private boolean adNotReady = true; //广告等待中
    /**
     * Index of the next ad slot tryNextAd will request; 0 means no slot has been tried yet.
     */
    private int adIndex = 0;
    /**
     * Time of the latest ad request, the baseline for every timeout check in the ad callbacks.
     */
    private long adRequestTime = 0;
    private ViewGroup adContainer;
    private ViewGroup imageContainer;
    /**
     * Set on the first onPause and never cleared, so a later onResume finishes the splash.
     */
    private boolean paused = false;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The translucent status bar is set before super.onCreate, and the fullscreen and notch
        // flags before setContentView.
        StatusBarUtil.setTranslucentStatus(getWindow(), true);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (NotchUtil.getInstance().hasNotch(window)) {
                NotchUtil.getInstance().setDisplayInNotch(window, true);
            }
        }

        setContentView(R.layout.activity_splash);

        adImage = findViewById(R.id.ivSplashAd);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClicked();
            }
        });
        skipButton = findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        adContainer = findViewById(R.id.tt_ad_container);
        imageContainer = findViewById(R.id.image_container);
        leftTopIcon = findViewById(R.id.ic_splash_left_top);
        rightBottomIcon = findViewById(R.id.ic_splash_right_bottom);

        // A failed read leaves activityConfig null, and showSplashAd then finishes the splash
        // instead of showing it.
        try {
            activityConfig = CacheConfig.getSplashConfigManager().getActivityConfig();
            Logger.log("splash url:", activityConfig.url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadSplashConfig();

        /**
         * 顺便检查一下广告配置信息更新
         */
        AdConfigManager
                .getInstance()
                .checkNewAdCfg(false);

        // Stores the moment an ad display started under AdConfigManager's key in the ad config
        // prefs.
        CacheConfig.getAdConfigPrefs()
                .edit()
                .putLong(AdConfigManager.KEY_AD_DISPLAY_TIME, System.currentTimeMillis())
                .apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back after leaving, for example from an ad landing page, ends the splash.
        if (paused) {
            finishActivity();
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * Example: countdown 3 shows "跳过 3", drops to 2 and schedules a tick; after "跳过 1" it drops to
     * 0, one more tick takes it to -1, and no further tick is scheduled.
     */
    private void updateSkipCountdown() {
        if (countdown > 0) {
            skipButton.setText("跳过 " + countdown);
        }

        countdown--;

        if (countdown >= 0) {
            // Removing it first leaves a single pending tick.
            handler.removeMessages(SplashHandler.WM_UPDATE_COUNTDOWN);
            handler.sendEmptyMessageDelayed(SplashHandler.WM_UPDATE_COUNTDOWN, 1000);
        }
    }

    /**
     * 跳转到目标页面
     */
    private void onAdClicked() {
                // Taps are ignored until showSplashAd has set adNotReady to false.
                if (adNotReady) {
                    return;
                }
        // Cancelling the pending finish lets the target page open; onActivityResult closes the
        // splash once that page returns.
        handler.removeMessages(SplashHandler.WM_GO_MAIN);
        HashMap<String, Object> params = new HashMap<>();

        // Type 2 opens a topic detail page and type 3 opens the config URL in a web page; any
        // other type just closes the splash.
        switch (activityConfig.type) {
            case 2: {
                // 话题详情页
                params.put("tid", activityConfig.tid);
                TopicDetailActivity.open(this, activityConfig.tid, false, "splash", 0);
            }
            break;
            case 3: {
                params.put("url", activityConfig.url);
                WebActivity.open(HotSplashActivity.this, JsBridgeParams.create(null, activityConfig.url), 0);
            }
            break;
            default: {
                finishActivity();
            }
        }
    }

    private void finishActivity() {
        // Guards against calling finish twice when several timers or callbacks end the splash.
        if (isFinishing()) {
            return;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from a page opened on an ad tap closes the splash.
        finishActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the splash bitmap if one is held, and clears the request time.
        if (splashBitmap != null) {
            splashBitmap.recycle();
            splashBitmap = null;
        }
        adRequestTime = 0;
    }

    /**
     * The back key does nothing, so the splash ends only through skip, tap, ad callbacks or the
     * timers.
     */
    @Override
    public void onBackPressed() {
        //禁止返回键
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            handler.sendEmptyMessage(26);
        }
    }

    /**
     * 启动页逻辑超时，关闭页面
     */
    private void onSplashTimeout() {
        // While paused the timeout does nothing, and onResume finishes the splash instead.
        if (paused) {
            return;
        }
        finishActivity();
    }

    // 加载闪屏配置
    private void loadSplashConfig() {
        System.currentTimeMillis();
        // Without a splash ad config the splash closes at once; otherwise the ad slot chain
        // starts.
        splashAd = AdConfigManager
                .getInstance()
                .getAdSplashCfg();

        if (splashAd != null) {
            tryNextAd();
        } else {
            finishActivity();
        }
    }

    /**
     * 显示闪屏广告
     */
    private void showSplashAd() {
        boolean haveSkip = false;
        if (activityConfig == null) {
            finishActivity();
            return;
        }
        // The skip button appears only while the config's et, in seconds, has not yet passed.
        if (activityConfig.et >= System.currentTimeMillis() / 1000) {
            skipButton.setVisibility(View.VISIBLE);
            haveSkip = true;
        }
        adNotReady = false;

        //广告定时
        int splashShowTime = activityConfig.dur * 1000;
        splashShowTime = Math.max(600, splashShowTime);
        if (splashShowTime > 5000) {
            splashShowTime = haveSkip ? 1500 : 600;
        }
        handler.sendEmptyMessageDelayed(SplashHandler.WM_GO_MAIN, splashShowTime);
        if (haveSkip) {
            // Example: 1500 ms gives countdown 1, so the label shows "跳过 1".
            countdown = splashShowTime / 1000;
            updateSkipCountdown();
        }
    }

    /**
     * 取消广告倒数，立即结束闪屏
     */
    public void showMainNow() {
        // Replaces any pending finish with one handled on the next loop pass, so ending still goes
        // through onSplashTimeout and its paused check.
        handler.removeMessages(SplashHandler.WM_GO_MAIN);
        handler.sendEmptyMessageDelayed(SplashHandler.WM_GO_MAIN, 0);
    }

    /**
     * countTime is in milliseconds, and a negative value becomes 10 ms. The call restarts the
     * WM_GO_MAIN deadline and the skip countdown together. Example: 3000 gives countdown 3.
     */
    public void startCountdown(int countTime) {
        if (countTime < 0) {
            countTime = 10;
        }
        handler.removeMessages(SplashHandler.WM_GO_MAIN);
        handler.sendEmptyMessageDelayed(SplashHandler.WM_GO_MAIN, countTime);
        countdown = countTime / 1000;
        updateSkipCountdown();
    }

    private void tryNextAd() {
        if (splashAd == null) {
            splashAd = AdConfigManager
                    .getInstance()
                    .getAdSplashCfg();
        }
        // With no valid ad config, or while finishing, it falls back to showSplashAd, which runs
        // the activity config path.
        if (splashAd == null || !splashAd.isAdvalid() || isFinishing()) {
            showSplashAd();
            return;
        }
        // Only the first slot starts the overall timeout below, so later slots tried after errors
        // do not extend the deadline.
        boolean firstAd = (adIndex == 0);
        AdCodeMap nextSpashCode = splashAd.getAdCodeByIndex(adIndex);
        // The index moves on before loading, so the next error tries the following slot.
        ++adIndex;
        //所有广告位都失败
        if (nextSpashCode == null || !nextSpashCode.isAdvalid()) {
            showMainNow();
            return;
        }

        if (nextSpashCode.isTTAd()) {

        } else if (nextSpashCode.isTXAd()) {
            loadGdtAd(nextSpashCode.mode, nextSpashCode.adslot, splashAd);
        } else if (nextSpashCode.isInmobiAd()) {
            loadInmobiAd(nextSpashCode.mode, nextSpashCode.adslot, splashAd);
        }

        if (firstAd) {
            // Sets the overall load deadline: if no ad is accepted within splashAd.timeout
            // seconds, WM_GO_MAIN ends the splash.
            startCountdown(splashAd.timeout * 1000);
        }
    }

    private void loadGdtAd(int mode, String adslot, AdSplashInfo splashAd) {
        // Stamps the request time that onAdReady and onAdError measure against; the error reporter
        // is keyed by slot and the config's extra data.
        adRequestTime = System.currentTimeMillis();
        SplashLoader loader = new SplashLoader(null, new SplashErrorReporter(adslot, splashAd.extra));
        loader.show(this, adslot, adContainer, skipButton, createAdListener(mode, adslot, splashAd));
    }

    private void loadInmobiAd(int mode, String adslot, AdSplashInfo splashAd) {
        // Same flow as loadGdtAd, using the self-support ad factory.
        adRequestTime = System.currentTimeMillis();
        SelfAdFactory inmobiAdFactory = new SelfAdFactory(null);
        inmobiAdFactory.show(this, adslot, adContainer, skipButton, createAdListener(mode, adslot, splashAd));
    }

    /**
     * Shared by every callback this activity creates; once any ad becomes ready, errors from any
     * slot are ignored.
     */
    private boolean adShown = false;

    /**
     * Each callback captures its slot's mode, slot id and config, which its impression, jump and
     * click reports carry.
     */
    private com.solvevio.advertisement.display.AdCallback createAdListener(int mode, String adslot, AdSplashInfo splashAd) {
        return new AdCallback() {
            AdData adData;

            @Override
            public boolean onAdReady(final AdData data) { //广告数据加载完毕
                // Set even when the ad is rejected below for arriving too late.
                adShown = true;
                adData = data;
                if (adData != null) {
                    AdBasicInfo adInfo = adData.getBasicInfo();
                    if (adInfo != null) {
                        String cb = "";
                        try {
                            InMobiAdInfoAd da = ((SelfSupportAdView) adInfo.adCore).getAdInfo();
                            if (adInfo.adCore instanceof SelfSupportAdView && da != null) {
                                cb = da.callback;
                                // A fullscreen self-support ad drops the image container's bottom
                                // margin and shows the corner icons; otherwise it gets a 93 dp
                                // margin and the icons are hidden. Failures are swallowed and cb
                                // stays "".
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
                                if (da.isFullscreen == 1) {
                                    if (lp != null) {
                                        lp.bottomMargin = DimenUtil.dpToPx(0);
                                    }
                                    leftTopIcon.setVisibility(View.VISIBLE);
                                    rightBottomIcon.setVisibility(View.VISIBLE);
                                } else {
                                    if (lp != null) {
                                        lp.bottomMargin = DimenUtil.dpToPx(93);
                                    }
                                    leftTopIcon.setVisibility(View.GONE);
                                    rightBottomIcon.setVisibility(View.GONE);
                                }
                            }

                        } catch (Exception ignored) {
                        }

                        // The impression report carries cb, which stays "" unless the ad is a
                        // self-support ad.
                        AdReporter.getInstance().reportAdEventWithCallback("ad_impression", "splash", adInfo.getAId(),
                                mode, adslot, splashAd.extra, cb, adInfo.adActionsLimit);
                    }
                    // For mode 2 the raw ad array is sent to reportAdTx wrapped as {"ads": [...]};
                    // the reply is not acted on.
                    if (mode == 2) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            JSONArray adArray = JSONArray.parseArray(adData.getRawArray().toString());
                            jsonObject.put("ads", adArray);
                            RetrofitClient
                                    .createServiceProxy(AdService.class)
                                    .reportAdTx(jsonObject)
                                    .subscribe(new Subscriber() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    handleReportResult((JSONObject)o);
                                }

                                public void handleReportResult(JSONObject jsonObject) {
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //平台广告在此回调中获取，视为展示
                if (data != null && (System.currentTimeMillis() - adRequestTime < splashAd.timeout * 1000) && !isFinishing()) {
                    data.bindView(adContainer, skipButton);
                    skipButton.setVisibility(View.VISIBLE);
                    startCountdown(splashAd.dur * 1000);
                    return true;
                }

                showMainNow();
                return false;
            }

            @Override
            public void onAdError(int errCode, String msg) {
                if (!adShown) {
                    // Example: with timeout 3, an error after 1200 ms tries the next slot, while
                    // one after 3200 ms ends the splash.
                    if ((System.currentTimeMillis() - adRequestTime < splashAd.timeout * 1000)) { //剩余广告
                        tryNextAd(); //尝试下一个广告
                    } else {
                        showMainNow();
                    }
                }
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClose() {
                // Closing the ad reports ad_jump with the same fields as the impression, then ends
                // the splash.
                if (adData != null) {
                    AdBasicInfo adInfo = adData.getBasicInfo();
                    if (adInfo != null) {
                        String cb = "";
                        try {
                            if (adInfo.adCore instanceof SelfSupportAdView && ((SelfSupportAdView) adInfo.adCore).getAdInfo() != null) {
                                InMobiAdInfoAd da = ((SelfSupportAdView) adInfo.adCore).getAdInfo();
                                cb = da.callback;
                            }
                        } catch (Exception ignored) {
                        }

                        AdReporter.getInstance().reportAdEventWithCallback("ad_jump", "splash", adInfo.getAId(),
                                mode, adslot, splashAd.extra, cb, adInfo.adActionsLimit);
                    }
                }
                showMainNow();
            }

            @Override
            public void onAdSkip() {
                showMainNow();
            }

            @Override
            public void onAdClick() {
                // A click only reports ad_click; it does not end the splash.
                if (adData != null) {
                    AdBasicInfo adInfo = adData.getBasicInfo();
                    if (adInfo != null) {
                        String cb = "";
                        try {
                            if (adInfo.adCore instanceof SelfSupportAdView && ((SelfSupportAdView) adInfo.adCore).getAdInfo() != null) {
                                cb = ((SelfSupportAdView) adInfo.adCore).getAdInfo().callback;
                            }
                        } catch (Exception ignored) {
                        }

                        AdReporter.getInstance().reportAdEventWithCallback("ad_click", "splash", adInfo.getAId(),
                                mode, adslot, splashAd.extra, cb, adInfo.adActionsLimit);
                    }
                }
            }
        };
    }


    ///// Handler
    static class SplashHandler extends Handler {

        final static int WM_GO_MAIN = 27;
        final static int WM_UPDATE_COUNTDOWN = WM_GO_MAIN + 1;

        WeakReference<HotSplashActivity> activityRef;

        SplashHandler(HotSplashActivity a) {
            activityRef = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            HotSplashActivity activity = activityRef.get();
            // A message that arrives after the activity has been collected is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case WM_GO_MAIN: {
                    // Finishing goes through onSplashTimeout so that a paused splash is left for
                    // onResume to close.
                    activity.onSplashTimeout();
                }
                break;
                case WM_UPDATE_COUNTDOWN:
                    activity.updateSkipCountdown();
                    break;
            }
        }
    }
}
