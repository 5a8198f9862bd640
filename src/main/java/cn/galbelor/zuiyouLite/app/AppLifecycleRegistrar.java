/*
 * Counts started activities to find when the whole app leaves and re-enters the foreground. The
 * 0-to-1 step reports foreground and the 1-to-0 step reports background, each with used heap,
 * process CPU time and thread count. Going to the background records a timestamp. On the next
 * foreground step, that gap together with the splash ad config and the last display time decides
 * whether a hot splash is pending, and shouldShowHotSplash hands that flag out once.
 */
package cn.galbelor.zuiyouLite.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.galbelor.zuiyouLite.ad.adconfig.AdConfigManager;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.cache.DataManager;
import cn.galbelor.zuiyouLite.json.AdSplashInfo;
import cn.galbelor.zuiyouLite.ui.splash.HotSplashActivity;
import cn.galbelor.zuiyouLite.ui.setting.protect.YouthProtectionHelper;
import cn.galbelor.zuiyouLite.ui.splash.SplashActivity;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Tracks when the app goes to the background and comes back: tells the callback (with memory,
 * cpu time and thread count), preloads on return, and decides whether a warm start shows the
 * hot splash.
 */
public class AppLifecycleRegistrar implements Application.ActivityLifecycleCallbacks {

    public interface Callback {
        void onForeground(long membersKB, long cpuJiffies, long threadCount);

        void onBackground(long membersKB, long cpuJiffies, long threadCount);

        String getChannel();

        DataManager getStatConfig();

        boolean isDebugMode();

        String getExtraInfo();

        void onPrivacyChanged(boolean agreed);
    }

    private static AppLifecycleRegistrar sInstance;

    private final Callback callback;
    /**
     * Number of activities currently between onStart and onStop.
     */
    private int startedCount;
    /**
     * Stays 0 until the app first goes to the background, so a cold start never sets the
     * hot-splash flag.
     */
    private long backgroundTime;
    private boolean hotSplashPending;

    private AppLifecycleRegistrar(Callback callback) {
        this.callback = callback;
    }

    public static void register(Application application, Callback callback) {
        // A second call is ignored, even with a different callback, so the lifecycle callbacks are
        // never installed twice.
        if (sInstance != null) {
            return;
        }
        sInstance = new AppLifecycleRegistrar(callback);
        application.registerActivityLifecycleCallbacks(sInstance);
    }

    /**
     * True once after the app returns from the background for at least the splash config's
     * background_timeout seconds, when the splash ad config is valid and the last splash was
     * shown at least display_timeout seconds ago.
     */
    public static boolean shouldShowHotSplash() {
        if (sInstance == null || !sInstance.hotSplashPending) {
            return false;
        }
        // Reading the flag clears it, so of two callers asking after the same return, only the
        // first gets true.
        sInstance.hotSplashPending = false;
        return true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount != 1) {
            return;
        }
        if (callback != null) {
            callback.onForeground(memoryKB(), cpuJiffies(), Thread.activeCount());
        }
        if (AppController.instance() != null) {
            AppController.instance().preloadBeforeEnterApp();
        }
        // youth mode counts use in the foreground only
        YouthProtectionHelper.startUsageTracking();
        // When the first activity of a return is a splash activity, the flag is left as it was.
        if (backgroundTime > 0 && !(activity instanceof SplashActivity) && !(activity instanceof HotSplashActivity)) {
            hotSplashPending = needsHotSplash(System.currentTimeMillis() - backgroundTime);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount > 0) {
            return;
        }
        // Resetting the count to 0 keeps a stop without a matching start from pushing it below
        // zero, which would make the next start count 0 instead of 1 and miss the foreground step.
        startedCount = 0;
        backgroundTime = System.currentTimeMillis();
        YouthProtectionHelper.updateUsageTime();
        if (callback != null) {
            callback.onBackground(memoryKB(), cpuJiffies(), Thread.activeCount());
        }
        if (AppController.instance() != null) {
            AppController.instance().onAppEnterBackground();
        }
    }

    private static boolean needsHotSplash(long backgroundMillis) {
        AdSplashInfo info = AdConfigManager.getInstance().getAdSplashCfg();
        if (info == null || !info.isAdvalid()) {
            return false;
        }
        // Timeouts are in seconds: with background_timeout 30, a 20 s absence (20000 < 30000 ms)
        // shows no splash.
        if (backgroundMillis < info.backgroundTimeout * 1000L) {
            return false;
        }
        // The value is 0 when no splash display was ever recorded, so the gap is then the full
        // current time in milliseconds.
        long lastShown = CacheConfig.getAdConfigPrefs().getLong(AdConfigManager.KEY_AD_DISPLAY_TIME, 0L);
        return System.currentTimeMillis() - lastShown >= info.displayTimeout * 1000L;
    }

    private static long memoryKB() {
        Runtime runtime = Runtime.getRuntime();
        // Gives the Java heap in use, in KB: allocated minus free, so 64 MB total with 16 MB free
        // gives 49152.
        return (runtime.totalMemory() - runtime.freeMemory()) / 1024;
    }

    /** utime + stime of this process from /proc/self/stat, 0 when unreadable. */
    private static long cpuJiffies() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/stat"));
            String line = reader.readLine();
            // The command name in parentheses may contain spaces or ')', so the line is cut after
            // the last ')' and the space after it. fields[0] is then the state (field 3), and
            // fields[11] and fields[12] are utime and stime (fields 14 and 15).
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (Exception e) {
            return 0L;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
