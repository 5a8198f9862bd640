/*
 * Sets up the application in every process, and runs a larger block only when isMainProcess() is
 * true. Slower main-process work is handed to a background executor in initBackground. A static
 * instance and the _preloaded flag tie together the launch calls preloadBeforeEnterApp,
 * initWhenEnterApp and onAppEnterBackground. The object also caches the device id, which can be
 * overridden from common preferences, and the package channel. It forwards token changes to push
 * registration.
 */
package cn.galbelor.zuiyouLite.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;

import cn.melsania.daemon.DaemonController;
import cn.melsania.util.DeviceUtils;
import cn.galbelor.aop.permission.PermissionAspect;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.account.AccountEvents;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.api.abtest.ABTestConfig;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.cache.LikeHintManager;
import cn.galbelor.zuiyouLite.common.device.DeviceIdentifier;
import cn.galbelor.zuiyouLite.common.memory.CommonEventRegistrar;
import cn.galbelor.zuiyouLite.common.memory.MemoryTrimRegistry;
import cn.galbelor.zuiyouLite.common.network.NetCrypto;
import cn.galbelor.zuiyouLite.common.network.NetworkInitializer;
import cn.galbelor.zuiyouLite.common.network.NetworkMonitor;
import cn.galbelor.zuiyouLite.common.network.NetworkWarmup;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.common.network.UserAgentProvider;
import cn.galbelor.zuiyouLite.common.network.custom.AuthFailureHandler;
import cn.galbelor.zuiyouLite.common.network.custom.CustomRequestHeaders;
import cn.galbelor.zuiyouLite.database.ZYDatabase;
import cn.galbelor.zuiyouLite.download.DownloadHelper;
import cn.galbelor.zuiyouLite.push.PushManager2;
import cn.galbelor.zuiyouLite.push.localpush.LocalPushManager;
import cn.galbelor.zuiyouLite.push.notify.NotifyDbHelper;
import cn.galbelor.zuiyouLite.push.service.DaemonService;
import cn.galbelor.zuiyouLite.report.AppStateReporter;
import cn.galbelor.zuiyouLite.report.reporter.LaunchReporter;
import cn.galbelor.zuiyouLite.report.stats.VideoStatReporter;
import cn.galbelor.zuiyouLite.sdk.AdSdkInitializer;
import cn.galbelor.zuiyouLite.sdk.GameCenterInitializer;
import cn.galbelor.zuiyouLite.ui.base.UiCacheCleaner;
import cn.galbelor.zuiyouLite.upload.UploadClientFactory;
import skin.base.res.core.SkinManager;

import com.facebook.common.memory.MemoryTrimType;
import com.solvevio.components.log.LogManager;
import com.solvevio.init.SdkInitializer;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.nio.charset.Charset;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class AppController extends BaseApplication implements AccountEvents.TokenListener {

    /**
     * Preference key of the override device id; deviceIDUpdated reports whether a non-empty value
     * is stored under it.
     */
    private static final String KEY_UPDATED_DEVICE_ID = "updated_device_id_v2";

    public static final Charset kDataCacheCharsetUTF8 = org.apache.commons.io.Charsets.UTF_8;
    /**
     * Assigned at the start of onCreate, so instance() returns null before the Application has
     * been created.
     */
    private static AppController sInstance;
    /**
     * Set once preloadBeforeEnterApp or initWhenEnterApp has run, and cleared by
     * onAppEnterBackground so that the next preload runs doInit again.
     */
    private static volatile boolean _preloaded = false;
    /**
     * True when the stored user id is 0 at main-process startup; it stays false in other
     * processes.
     */
    public boolean mIsFirstLaunch;

    private String mDeviceID;
    private String _packageChannel;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other step, so code started below can already reach instance().
        sInstance = this;
        Application application = __getApplication();
        boolean isInMainProcess = isMainProcess();

        DeviceUtils.init(getAppContext());

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AppInitializer.init(application, isInMainProcess);

        SdkInitializer.init(this);

        if (isInMainProcess) {
            LogManager.init(getAppContext(),
                    CacheConfig.getCacheSettings().getLogDir(),
                    "pipi-lite",
                    true);
            ErrorReporter.init(this);
        }

        // Runs in every process, before the main-process block; the two clients share the base URL
        // but each gets its own header and auth-failure handler objects.
        RetrofitClient.init(ApiUrls.getBaseUrl(), new CustomRequestHeaders(), new AuthFailureHandler());
        UploadClientFactory.init(ApiUrls.getBaseUrl(), new CustomRequestHeaders(), new AuthFailureHandler());

        if (isInMainProcess) {
            NetCrypto.init();

            mIsFirstLaunch = (CacheConfig.getAccountHelper().getUserId() == 0);

            CacheConfig.getPushService().start();

            CommonEventRegistrar.register(this);

            PermissionAspect.init(this);

            CrashHandler.init(this, new AppStateReporter());

            // Registers this object, so a token change reaches onTokenChanged and refreshes the
            // push token.
            CacheConfig.getAccountHelper().addTokenListener(this);

            CacheConfig.getConfigManager().refreshAppConfig();

            initBackground();

            com.tencent.open.utils.Global.setContext(getApplicationContext());

            // The ready callback makes the same enableUiImprovements call that initWhenEnterApp
            // makes.
            ABTestConfig.init(getAppContext(), new ABTestConfig.OnConfigLoadedListener() {
                @Override
                public void onReady() {
                    LikeHintManager.getInstance().enableUiImprovements();
                }
            });

            // Falls back to the CacheConfig cache directory when external storage returns null or
            // a directory that does not exist; videos go into its "video" subfolder.
            File externalCacheDir = getExternalCacheDir();
            if (externalCacheDir == null || !externalCacheDir.exists()) {
                externalCacheDir = new File(CacheConfig.getCacheSettings().getCacheDir());
            }
            cn.jzvd.cache.VideoCacheManager.init(this, new File(externalCacheDir, "video"), 536870912L, UserAgentProvider.getInstance().getUserAgent());
        }

        AdSdkInitializer.init(application, isInMainProcess);

        VideoStatReporter.getInstance();

        SkinManager.init(application, isInMainProcess);

        DownloadHelper.init(this);

        if (DeviceUtils.isDebugMode()) {
            com.f.a.a.a_2.a(this);
        }

        GameCenterInitializer.init(application, isInMainProcess);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // The Fresco clear is queued on the background executor, so an exception inside it is
            // not caught below; the catch covers only the synchronous trims that follow.
            CacheConfig.getThreadPool().getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (com.facebook.drawee.backends.pipeline.Fresco.hasBeenInitialized() && com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline() != null) {
                        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
                    }
                }
            });
            MemoryTrimRegistry.getInstance().trimAll(MemoryTrimType.OnAppBackgrounded);
            UiCacheCleaner.clear();
            InputMethodLeakFixer.clearInputMethodViews(getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AppController instance() {
        return sInstance;
    }

    /**
     * Runs doInit at most once until onAppEnterBackground clears the flag. _preloaded is set even
     * when doInit throws, so a failed preload is not retried in the same foreground period.
     */
    public void preloadBeforeEnterApp() {
        try {
            if (!_preloaded) {
                doInit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        _preloaded = true;
    }

    public void onAppEnterBackground() {
        _preloaded = false;
    }

    /**
     * Also sets _preloaded, so a later preloadBeforeEnterApp skips doInit.
     */
    public void initWhenEnterApp() {
        try {
            PushManager2.getInstance().register();
            LikeHintManager.getInstance().enableUiImprovements();
        } catch (Exception e) {
            e.printStackTrace();
        }
        _preloaded = true;
    }

    /**
     * The first non-empty result is cached in mDeviceID. For example, if the stored override is
     * empty or equals DeviceIdentifier.defaultMacAddress, the secure did is used instead.
     */
    public String deviceID() {
        if (!TextUtils.isEmpty(mDeviceID)) {
            return mDeviceID;
        }

        // 首先使用修改过的did
        mDeviceID = CacheConfig.getCommonPrefs().getString(KEY_UPDATED_DEVICE_ID, null);
        if (TextUtils.isEmpty(mDeviceID) || mDeviceID.equalsIgnoreCase(DeviceIdentifier.defaultMacAddress)) {
            // 否则, 使用原始的did
            mDeviceID = DeviceIdentifier.getSecureDid(this);
        }
        return mDeviceID;
    }

    /**
     * Only the literal "did" resets mDeviceID to the secure did; any other value leaves mDeviceID
     * as it is, and the current in-memory id is what gets stored. If that id is empty, the stored
     * override is removed and the secure did is recomputed in memory only.
     */
    public void updateDeviceID(String value) {
        if (value.equals("did")) {
            mDeviceID = DeviceIdentifier.getSecureDid(this);
        }

        SharedPreferences.Editor editor = CacheConfig.getCommonPrefs().edit();
        if (TextUtils.isEmpty(mDeviceID)) {
            editor.remove(KEY_UPDATED_DEVICE_ID);
            mDeviceID = DeviceIdentifier.getSecureDid(this);
        } else {
            editor.putString(KEY_UPDATED_DEVICE_ID, mDeviceID);
        }
        editor.apply();
    }

    /**
     * Changes only the in-memory id. An empty argument just makes sure mDeviceID is filled through
     * deviceID(), keeping any value it already has.
     */
    public void updateCurrentDid(String did) {
        if (TextUtils.isEmpty(did)) {
            deviceID();
        } else {
            mDeviceID = did;
        }
    }

    public boolean deviceIDUpdated() {
        String value = CacheConfig.getCommonPrefs().getString(KEY_UPDATED_DEVICE_ID, null);
        return !TextUtils.isEmpty(value);
    }

    /**
     * Precedence is the AppInitializer channel (which also overwrites the cache), then the cached
     * value, then the Walle reader. For example, with no AppInitializer channel and the reader
     * throwing, the result is "none", and that value is cached for later calls.
     */
    public String packageChannel() {
        if (!TextUtils.isEmpty(AppInitializer.getChannel())) {
            _packageChannel = AppInitializer.getChannel();
            return _packageChannel;
        }

        if (!TextUtils.isEmpty(_packageChannel)) return _packageChannel;

        try {
            _packageChannel = com.meituan.android.walle.WalleChannelReader.getChannel(BaseApplication.getAppContext());
        } catch (Exception e) {
        }

        if (_packageChannel == null) _packageChannel = "none";

        return _packageChannel;
    }

    private void doInit() {
        CacheConfig.getAccountHelper().prepare();
        ApiUrls.init();
    }

    /**
     * All steps share one try, so an exception skips every later step in this task. They run in
     * the order written, and the database is named after the user id read at that moment, e.g. "0"
     * when no user is stored.
     */
    private void initBackground() {
        CacheConfig.getThreadPool().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NetworkInitializer.getInstance().init(getAppContext(), true);

                    NetworkWarmup.start();

                    //database
                    ZYDatabase.init(String.valueOf(CacheConfig.getAccountHelper().getUserId()));
                    NotifyDbHelper.init("com.tiantiankan.video");

                    //启动守护进程
                    DaemonController.init(getAppContext(), DaemonService.class, 300000);
                    DaemonService.stopped = false;
                    DaemonController.start(DaemonService.class);

                    CacheConfig.getConfigManager().refreshGrayConfig();
                    CacheConfig.getSplashConfigManager().refreshSplashConfig();

                    CacheConfig.getAccountHelper().refresh();

                    //网络
                    NetworkMonitor.register(AppController.this);

                    LaunchReporter.getInstance(getAppContext()).report();

                    //讯飞语音
                    SpeechUtility.createUtility(AppController.this, "appid=IFLYTEK_APP_ID");

                    LocalPushManager.getInstance().loadLocalPushPosts();

                    WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(getAppContext());
                    WebViewCacheInterceptorInst.getInstance().init(builder);
                    // Registered after NetworkMonitor.register earlier in this task; it ignores
                    // newType and forwards every change to the video player's media manager.
                    NetworkMonitor.addListener(new NetworkMonitor.NetworkStateListener() {
                        @Override
                        public void onNetworkChanged(int newType) {
                            cn.jzvd.JZMediaManager.onNetworkChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fires only through the token listener added in onCreate, which is registered in the main
     * process alone.
     */
    @Override public void onTokenChanged() {
        PushManager2.getInstance().refreshToken();
    }

    /**
     * Unlike packageChannel, this leaves the cached channel unchanged when AppInitializer has
     * none.
     */
    public void resetChannel() {
        if (!TextUtils.isEmpty(AppInitializer.getChannel())) {
            _packageChannel = AppInitializer.getChannel();
        }
    }
}
