/*
 * Shows the launch screen, then opens the main screen. onCreate loads the cached operation config
 * and calls showSplash. showSplash either shows the operation image or starts the ad chain in
 * requestNextAd. In that chain each ad provider's callback falls back to the next ad code on error
 * and binds the view on success. Every path ends through SplashEnd messages on the weak handler,
 * or through skip, resume or activity result, in gotoMain. gotoMain starts MainActivity once and
 * finishes. The fields paused, adResponded, adRequestTime and jumpedToMain are shared state that
 * gate which of these late events still act.
 */
package cn.galbelor.zuiyouLite.ui.splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import cn.galbelor.zuiyouLite.api.ad.AdService;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.cache.DataManager;
import cn.galbelor.zuiyouLite.common.DeviceIdChecker;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.data.ActivityConfigInfo;
import cn.galbelor.zuiyouLite.json.AdSplashInfo;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;

import com.common.ui.statusbar.StatusBarUtil;
import com.alibaba.fastjson.JSON;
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

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import rx.Subscriber;

public class SplashActivity extends AppCompatActivity {
    /**
     * Message codes for the handler: SplashEnd ends the splash, and CountDownDelay ticks the skip
     * label once a second.
     */
    private static final int splashWidowFocusChange = 26;
    private static final int SplashEnd = 27;
    private static final int CountDownDelay = 28;

    /**
     * Display time limits in milliseconds: 600 is the minimum. Anything above 5000 is cut to 1500
     * when the skip button shows and to 600 otherwise.
     */
    private static final int SPLASH_DELAY = 600;
    private static final int SPLASH_MAX_DELAY = 5000;
    private static final int SPLASH_MAX_DELAY_HAS_AD = 1500;

    private SimpleDraweeView splashImage;
    private ViewGroup adContainer;
    private ViewGroup imageContainer;
    private View leftTopView;
    private View rightBottomView;
    private TextView skipButton;
    /**
     * Whole seconds left on the skip label. Each CountDownDelay tick lowers it by one.
     */
    private int skipCountdown;
    private Handler handler = new WeakHandler(this);
    private Bitmap splashBitmap;
    /**
     * Clicks are ignored while this is true. startSplashTimer sets it to false
     * so that clicks open the operation target.
     */
    private boolean adNotReady = true;

    /**
     * Index of the next ad code to try in adSplashInfo. It is raised on every attempt so a failed
     * provider falls through to the next.
     */
    private int adIndex = 0;
    private boolean adResponded; // used to prevent multi response adLoaded or adFailedToLoad
    /**
     * Time of the latest ad request in milliseconds. onAdError and onAdReady compare it with
     * splashInfo.timeout to decide whether to keep waiting.
     */
    private long adRequestTime = 0;
    private AdSplashInfo adSplashInfo;
    private ActivityConfigInfo configInfo;
    /**
     * Set by the first gotoMain call so later triggers do not start MainActivity twice.
     */
    private boolean jumpedToMain;
    /**
     * Set in onPause and never cleared. After the activity has left the foreground once, onResume
     * jumps to main and onSplashTimeout does nothing.
     */
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the translucent status bar on the window before super.onCreate.
        StatusBarUtil.setTranslucentStatus(getWindow(), true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When that flag bit is set on a MAIN launch intent, the activity finishes at once without
        // building the splash.
        if (((intent.getFlags() & 0x400000) != 0) && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        Window window = getWindow();
        if (window != null) {
            // The window is made full screen and allowed into the notch so the image can cover the
            // whole display.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (NotchUtil.getInstance().hasNotch(window)) {
                NotchUtil.getInstance().setDisplayInNotch(window, true);
            }
        }

        setContentView(R.layout.activity_splash);
        splashImage = (SimpleDraweeView) findViewById(R.id.ivSplashAd);
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClicked();
            }
        });

        skipButton = (TextView) findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMain();
            }
        });
        adContainer = (ViewGroup) findViewById(R.id.tt_ad_container);
        imageContainer = (ViewGroup) findViewById(R.id.image_container);
        leftTopView = findViewById(R.id.ic_splash_left_top);
        rightBottomView = findViewById(R.id.ic_splash_right_bottom);

        // A missing or broken splash config only logs the error. configInfo stays null, and later
        // checks treat that as no operation image.
        try {
            configInfo = CacheConfig.getSplashConfigManager().getActivityConfig();
            com.solvevio.components.log.Logger.log("splash url:", configInfo.url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        showSplash();

        // Stores the time of this launch under KEY_AD_DISPLAY_TIME in the ad prefs.
        SharedPreferences prefs = CacheConfig.getAdConfigPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(AdConfigManager.KEY_AD_DISPLAY_TIME, System.currentTimeMillis()).apply();

        cn.galbelor.zuiyouLite.common.statistics.StatisticsHelper.record(this);
        DataManager.getInstance().load(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back after a pause, for example from a topic or web page opened by a click, goes
        // straight to main.
        if (paused) {
            gotoMain(); // exit from splash application
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }


    /**
     * Shows the label only while the count is positive, then reschedules itself while the count is
     * still zero or more. Trace with 3: shows 3, 2, 1. At 0 it skips the text, drops to -1 and
     * stops.
     */
    private void updateSkipCountdown() {
        if (skipCountdown > 0) {
            skipButton.setText("跳过 " + skipCountdown);
        }
        skipCountdown--;
        if (skipCountdown >= 0) {
            handler.removeMessages(CountDownDelay);
            handler.sendEmptyMessageDelayed(CountDownDelay, 1000);
        }
    }

    private void onAdClicked() {

        // Clicks before startSplashTimer, or with no config, do nothing.
        if (adNotReady || configInfo == null) {
            return;
        }

        // Cancels the pending timeout so it cannot jump to main while the target page is opening.
        // The return comes back through onActivityResult or onResume.
        handler.removeMessages(SplashEnd);

        HashMap<String, Object> map = new HashMap<>();

        // Type 2 opens a topic by tid and type 3 opens configInfo.url in a web page. Every other
        // type goes to main.
        switch (configInfo.type) {
            case 2:
                map.put("tid", configInfo.tid);
                TopicDetailActivity.open(this, configInfo.tid, false, "splash", 0);

                break;
            case 3:
                map.put("url", configInfo.url);
                WebActivity.open(this, JsBridgeParams.create(null, configInfo.url), 0);
                break;
            default:
                gotoMain();
                break;
        }
    }

    private void gotoMain() {

        // Skip, timeout, resume and activity result can all call this, so both guards keep the
        // jump to a single run.
        if (isFinishing()) {
            return;
        }

        if (jumpedToMain) {
            return;
        }
        jumpedToMain = true;

        // Main starts only after the device id check calls back. Until then the splash stays on
        // screen.
        DeviceIdChecker.checkDeviceIdAndReport(
                this,
                new DeviceIdChecker.DoneCallback() {
                    @Override
                    public void onComplete() {
                        Uri uri = getIntent().getData();
                        // A launch uri with scheme "pipi" is handed to MainActivity so it can open
                        // that link.
                        if (uri != null && uri.getScheme().equals("pipi")) {
                            MainActivity.startWithUrl(SplashActivity.this, uri.toString());
                        } else {
                            MainActivity.start(SplashActivity.this);
                        }
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from a page opened by onAdClicked ends the splash, whatever the result.
        gotoMain();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (splashBitmap != null) {
            splashBitmap.recycle();
            splashBitmap = null;
        }
        adRequestTime = 0;
    }

    /**
     * Back presses are swallowed, so the splash cannot be closed with back.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            handler.sendEmptyMessage(splashWidowFocusChange);
        }
    }

    private void onSplashTimeout() {
        // While paused the timeout is dropped. onResume does the jump instead once the user
        // returns.
        if (paused) {
            return; // activity was paused, do nothing
        }

        gotoMain();
    }

    /**
     * Chooses between the operation image and third-party ads, and starts the matching timer.
     */
    private void showSplash() {

        final long start = System.currentTimeMillis();

        // The operation image counts only if its end time et, in epoch seconds, has not passed and
        // it has a url.
        boolean showAd = configInfo != null &&
                configInfo.et >= System.currentTimeMillis() / 1000 &&
                !TextUtils.isEmpty(configInfo.url);

        if (adSplashInfo == null) {
            adSplashInfo = AdConfigManager.getInstance().getAdSplashCfg();
        }
        if (adSplashInfo != null) {
            // Once today's operation image count reaches operatorSplashCnt, ads get the slot
            // instead.
            if (getOperationCount() >= adSplashInfo.operatorSplashCnt) {
                showAd = false;
            }
        }

        // Ads run only when their config is valid and the operation image was not chosen.
        if (adSplashInfo != null && adSplashInfo.isAdvalid() && !showAd) {
            requestNextAd();
        } else {
            // The image is set and counted whenever a url exists, even if et has passed and showAd
            // was false for that reason.
            if (configInfo != null && !TextUtils.isEmpty(configInfo.url)) {
                splashImage.setImageURI(Uri.parse(configInfo.url));
                incrementOperationCount();
            }
            // Keeps the image hidden for about one second from the start of this method. If 200 ms
            // have already passed, the delay is 800 ms, and it never goes below zero.
            long delay = 1000l - (System.currentTimeMillis() - start);
            if (delay < 0) {
                delay = 0;
            }
            splashImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashImage.setVisibility(View.VISIBLE);
                    startSplashTimer();
                }
            }, delay);
        }
    }

    /**
     * Reads today's count from a JSON map in the prefs, keyed by the yyyyMMdd day string. Missing
     * or unparsable data counts as 0.
     */
    private int getOperationCount() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String thisDate = formatter.format(new Date());
        SharedPreferences prefs = CacheConfig.getAdConfigPrefs();
        String countStr = prefs.getString("key_operation_cnt", "");

        if (!TextUtils.isEmpty(countStr)) {
            try {
                HashMap<String, Integer> cnt = JSON.parseObject(countStr, HashMap.class);
                if (cnt != null && cnt.containsKey(thisDate)) {
                    return cnt.get(thisDate);
                }
            } catch (Exception e) {

            }
        }

        return 0;
    }

    /**
     * Adds one to today's entry in the same JSON map and writes it back, starting a new map if the
     * stored one is missing or unparsable. Entries for other days are kept.
     */
    private void incrementOperationCount() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String thisDate = formatter.format(new Date());
        SharedPreferences prefs = CacheConfig.getAdConfigPrefs();
        String countStr = prefs.getString("key_operation_cnt", "");
        HashMap<String, Integer> cnt = null;

        if (!TextUtils.isEmpty(countStr)) {
            try {
                cnt = JSON.parseObject(countStr, HashMap.class);
            } catch (Exception e) {

            }
        }

        if (cnt == null) {
            cnt = new HashMap<>();
        }
        if (cnt.containsKey(thisDate)) {
            int num = cnt.get(thisDate);
            cnt.put(thisDate, num + 1);
        } else {
            cnt.put(thisDate, 1);
        }
        prefs.edit().putString("key_operation_cnt", JSON.toJSONString(cnt)).apply();
    }

    private void startSplashTimer() {
        // check the expire time then show skip button
        boolean skipShowed = false;
        // The skip button shows only while the config end time has not passed.
        if (configInfo != null && configInfo.et >= System.currentTimeMillis() / 1000) {
            skipShowed = true;
            skipButton.setVisibility(View.VISIBLE);
        }

        // enable click event
        adNotReady = false;
        // The duration comes from configInfo.dur, in seconds, and is at least 600 ms. With dur 3
        // it is 3000 ms and the label counts 3. With dur 8 it is 8000, which is over the cap, so
        // it becomes 1500 ms (label 1) with skip shown, or 600 ms without.
        int splashDelay = Math.max(SPLASH_DELAY, configInfo != null ? configInfo.dur * 1000 : 0);
        if (splashDelay > SPLASH_MAX_DELAY) {
            if (skipShowed) {
                splashDelay = SPLASH_MAX_DELAY_HAS_AD;
            } else {
                splashDelay = SPLASH_DELAY;
            }
        }
        handler.sendEmptyMessageDelayed(SplashEnd, splashDelay);
        if (skipShowed) {
            skipCountdown = splashDelay / 1000;
            updateSkipCountdown();
        }
    }

    /**
     * dismiss the splash now
     */
    public void proceedNow() {
        // Drops any pending end message and posts a new one at once, so the end runs on the
        // handler and not inside the caller.
        handler.removeMessages(SplashEnd);
        handler.sendEmptyMessageDelayed(SplashEnd, 0);
    }

    /**
     * Restarts the end timer with the given milliseconds, turning negatives into 10. The skip
     * countdown starts at the whole seconds, so 3500 ms shows 3.
     */
    public void startTimer(int timeout) {
        if (timeout < 0) {
            timeout = 10;
        }
        handler.removeMessages(SplashEnd);
        handler.sendEmptyMessageDelayed(SplashEnd, timeout);
        skipCountdown = timeout / 1000;
        updateSkipCountdown();
    }

    /**
     * Tries the ad code at adIndex. With no valid config, or when finishing, it falls back to the
     * plain timer. When the codes run out it ends the splash.
     */
    private void requestNextAd() {
        if (adSplashInfo == null) {
            adSplashInfo = AdConfigManager.getInstance().getAdSplashCfg();
        }
        if (adSplashInfo == null ||
                !adSplashInfo.isAdvalid() ||
                isFinishing()) {
            startSplashTimer();
            return;
        }
        // Only the first attempt sets the overall timeout. Later fallbacks keep it running, so the
        // whole chain is bounded by timeout seconds from the first request.
        boolean isFirst = adIndex == 0;
        AdCodeMap adCodeMap = adSplashInfo.getAdCodeByIndex(adIndex);
        adIndex++;
        if (adCodeMap == null || !adCodeMap.isAdvalid()) {
            proceedNow();
            return;
        }
        // has ad
        if (adCodeMap.isTTAd()) {

        } else if (adCodeMap.isTXAd()) {
            loadTencentAd(adCodeMap.mode, adCodeMap.adslot, adSplashInfo);
        } else if (adCodeMap.isInmobiAd()) {
            loadInmobiAd(adCodeMap.mode, adCodeMap.adslot, adSplashInfo);
        }

        if (isFirst) {
            // set a timeout to proceed
            startTimer(adSplashInfo.timeout * 1000);
        }
    }

    /**
     * Records the request time and loads a Tencent splash into adContainer, with the skip button
     * passed to the loader and results going to the shared callback.
     */
    private void loadTencentAd(int mode, String adSlot, AdSplashInfo splashInfo) {
        adRequestTime = System.currentTimeMillis();
        SplashErrorReporter errorReporter = new SplashErrorReporter(adSlot, splashInfo.extra);
        SplashLoader loader = new SplashLoader(null, errorReporter);
        AdCallback callback = createAdListener(mode, adSlot, splashInfo);
        loader.show(this, adSlot, adContainer, skipButton, callback);
    }

    /**
     * Same as loadTencentAd but through SelfAdFactory for InMobi ad codes.
     */
    private void loadInmobiAd(int mode, String adSlot, AdSplashInfo splashInfo) {
        adRequestTime = System.currentTimeMillis();
        SelfAdFactory factory = new SelfAdFactory(null);
        AdCallback callback = createAdListener(mode, adSlot, splashInfo);
        factory.show(this, adSlot, adContainer, skipButton, callback);
    }

    /**
     * Builds the callback for one ad request. mode, adSlot and splashInfo are captured for
     * reporting and timeout checks.
     */
    private AdCallback createAdListener(int mode, String adSlot, AdSplashInfo splashInfo) {

        return new AdCallback() {
            AdData adData;

            @Override
            public void onAdError(int code, String msg) {
                // After any ad has become ready, late errors from other providers are ignored.
                if (adResponded) {
                    return;
                }
                // Inside the timeout window an error moves on to the next ad code. After it, the
                // splash ends.
                if (System.currentTimeMillis() - adRequestTime < splashInfo.timeout * 1000) {
                    requestNextAd();
                } else {
                    proceedNow();
                }
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClick() {
                // Click reports need the ad from onAdReady. For self-support ads the ad info's
                // callback string is sent too, and it is empty otherwise.
                if (adData != null) {
                    AdBasicInfo basicInfo = adData.getBasicInfo();
                    if (basicInfo != null) {
                        String callback = "";
                        try {
                            if (basicInfo.adCore instanceof SelfSupportAdView) {
                                InMobiAdInfoAd ad = ((SelfSupportAdView) basicInfo.adCore).getAdInfo();
                                if (ad != null) {
                                    callback = ((SelfSupportAdView) basicInfo.adCore).getAdInfo().callback;
                                }
                            }
                        } catch (Exception e) {
                        }
                        cn.galbelor.zuiyouLite.ad.tracking.AdReporter.getInstance().reportAdEventWithCallback(
                                "ad_click", "splash", basicInfo.getAId(), mode, adSlot, splashInfo.extra, callback, basicInfo.adActionsLimit);
                    }
                }

            }

            @Override
            public void onAdSkip() {
                proceedNow();
            }

            @Override
            public void onAdClose() {
                // Closing is reported as "ad_jump" before the splash ends.
                if (adData != null) {
                    AdBasicInfo basicInfo = adData.getBasicInfo();
                    if (basicInfo != null) {
                        String callback = "";
                        try {
                            if (basicInfo.adCore instanceof SelfSupportAdView) {
                                InMobiAdInfoAd ad = ((SelfSupportAdView) basicInfo.adCore).getAdInfo();
                                if (ad != null) {
                                    callback = ((SelfSupportAdView) basicInfo.adCore).getAdInfo().callback;
                                }
                            }
                        } catch (Exception e) {
                        }
                        cn.galbelor.zuiyouLite.ad.tracking.AdReporter.getInstance().reportAdEventWithCallback(
                                "ad_jump", "splash", basicInfo.getAId(), mode, adSlot, splashInfo.extra, callback, basicInfo.adActionsLimit);
                    }
                }

                proceedNow();
            }

            @Override
            public boolean onAdReady(AdData adapter) {
                // Marks the request as answered so later onAdError calls are ignored.
                adResponded = true;

                adData = adapter;

                if (adData != null) {
                    AdBasicInfo basicInfo = adData.getBasicInfo();
                    if (basicInfo != null) {
                        String callback = "";
                        try {
                            InMobiAdInfoAd ad = ((SelfSupportAdView) basicInfo.adCore).getAdInfo();
                            if (basicInfo.adCore instanceof SelfSupportAdView && ad != null) {
                                callback = ad.callback;
                            }
                            // Full-screen ads remove the bottom margin and show the corner views.
                            // Others keep a 93dp bottom margin and hide them. Any failure here
                            // leaves the layout as it was, and callback keeps its last value.
                            RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
                            if (ad.isFullscreen == 1) {
                                if (imageLp != null) {
                                    imageLp.bottomMargin = DimenUtil.dpToPx(0f);
                                }
                                leftTopView.setVisibility(View.VISIBLE);
                                rightBottomView.setVisibility(View.VISIBLE);
                            } else {
                                if (imageLp != null) {
                                    imageLp.bottomMargin = DimenUtil.dpToPx(93f);
                                }
                                leftTopView.setVisibility(View.GONE);
                                rightBottomView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }
                        cn.galbelor.zuiyouLite.ad.tracking.AdReporter.getInstance().reportAdEventWithCallback(
                                "ad_impression", "splash", basicInfo.getAId(), mode, adSlot, splashInfo.extra, callback, basicInfo.adActionsLimit);
                    }
                    // In mode 2 the raw ad array is sent to reportAdTx. The response is ignored.
                    if (mode == 2) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("ads", JSONArray.parseArray(adData.getRawArray().toString()));
                            RetrofitClient.createServiceProxy(AdService.class).reportAdTx(result)
                                    .subscribe(new Subscriber<JSONObject>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onNext(JSONObject response) {

                                        }
                                    });
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // A ready ad is shown only if it arrived within the timeout and the activity is
                // not finishing. The timer then restarts at dur seconds. Otherwise the splash ends
                // and false is returned.
                boolean loaded = adapter != null && System.currentTimeMillis() - adRequestTime < splashInfo.timeout * 1000;
                if (loaded && !isFinishing()) {
                    adapter.bindView(adContainer, skipButton);
                    skipButton.setVisibility(View.VISIBLE);
                    startTimer(splashInfo.dur * 1000);
                    return true;
                } else {
                    proceedNow();
                }
                return false;
            }

        };
    }

    /**
     * Delivers the activity's timer messages without keeping a strong reference, so delayed
     * messages do not hold a finished activity.
     */
    static class WeakHandler extends Handler {
        //持有弱引用Activity,GC回收时会被回收掉.
        WeakReference<SplashActivity> activityRef;

        WeakHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SplashActivity act = activityRef.get();
            if (act == null) //Activity可能被回收了
                return;
            // SplashEnd calls onSplashTimeout and CountDownDelay calls updateSkipCountdown. Other
            // codes are ignored.
            switch (msg.what) {
                case SplashEnd:
                    act.onSplashTimeout();
                    break;
                case CountDownDelay:
                    act.updateSkipCountdown();
                    break;
                default:
                    break;
            }
        }
    }
}
