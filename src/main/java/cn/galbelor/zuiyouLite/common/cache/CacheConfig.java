/*
 * Static access point for app-wide services and SharedPreferences. Most getters create their
 * object on the first call and then return the cached field, while a few forward to another
 * class's getInstance on every call. Preference files are opened through the application context
 * with mode 0 (private). User preferences are keyed by user id and reopened on every call.
 * getDownloadPath picks and creates the folder used for downloads and caches it in a static field,
 * which resetDownloadPath clears and rebuilds.
 */
package cn.galbelor.zuiyouLite.common.cache;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.account.Account;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.account.share.ShareManager;
import cn.galbelor.zuiyouLite.account.share.UserStore;
import cn.galbelor.zuiyouLite.api.log.LogApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.thread.ThreadPool;
import cn.galbelor.zuiyouLite.push.service.PushService;

import java.io.File;

public class CacheConfig {

    /**
     * Created eagerly when the class loads, unlike the lazily built fields below.
     */
    private static PushService pushService = new PushService();
    public static PushService getPushService() {
        return pushService;
    }

    /**
     * 共用首选项
     */
    public static SharedPreferences getCommonPrefs() {
        if(commonPrefs == null) {
            commonPrefs = BaseApplication.getAppContext().getSharedPreferences("common", 0);
        }
        return commonPrefs;
    }

    public static SharedPreferences getPushPermissionPrefs() {
        if (pushPermissionPrefs == null) {
            pushPermissionPrefs = BaseApplication.getAppContext().getSharedPreferences("push_permission", 0);
        }
        return pushPermissionPrefs;
    }

    /**
     * 当前登录用户的首选项
     */
    public static SharedPreferences getUserPrefs() {
        Account account = getAccountHelper();
        // The file name is "spref" plus the current account's user id, so each user gets separate
        // preferences. Because the result is not cached, switching accounts takes effect on the
        // next call.
        return BaseApplication.getAppContext().getSharedPreferences("spref" + account.getUserId(), 0);
    }

    private static SharedPreferences commonPrefs;
    private static SharedPreferences pushPermissionPrefs;
    /**
     * 清理缓存相关
     */
    public static CacheSettings getCacheSettings() {
        if (cacheSettings == null) {
            cacheSettings = new CacheSettings();
        }

        return cacheSettings;
    }

    private static CacheSettings cacheSettings;

    /**
     * 账号相关
     */
    public static Account getAccountHelper() {
        if (accountHelper == null) {
            // Double-checked locking on Account.class. The volatile field makes the fully built
            // instance visible to other threads that skip the lock.
            synchronized (Account.class) {
                if (accountHelper == null) {
                    accountHelper = new Account();
                }
            }
        }

        return accountHelper;
    }

    private static volatile Account accountHelper;

    /**
     * Public field, so it can also be assigned directly; the getter fills it only when it is still
     * null.
     */
    public static ShareManager accountStore;

    /**
     * 分享
     */
    public static ShareManager getAccountStore() {
        if (accountStore == null) {
            accountStore = ShareManager.getInstance();
        }
        return accountStore;
    }

    public static UserStore userStore;

    /**
     * 账号
     */
    public static UserStore getUserStore() {
        if (userStore == null) {
            userStore = new UserStore();
        }
        return userStore;
    }

    private static ThreadPool threadPool;

    /**
     * 线程池
     */
    public static ThreadPool getThreadPool() {
        if (threadPool == null) {
            threadPool = ThreadPool.getInstance();
        }
        return threadPool;
    }

    /**
     * config相关
     */
    public static ConfigManager getConfigManager() {
        // Not cached here; every call goes to ConfigManager's own singleton.
        return ConfigManager.getInstance();
    }

    public static SplashConfigManager getSplashConfigManager() {
        return SplashConfigManager.getInstance();
    }

    /**
     * 获取Account实例
     */
    public static AccountManager getAccountManager() {
        return AccountManager.getInstance();
    }

    private static LogApi logManager;
    /**
     * LogManager
     */
    public static LogApi getLogManager() {
        if (logManager == null) {
            logManager = new LogApi();
        }
        return logManager;
    }

    private static SharedPreferences adConfigPrefs;
    public static SharedPreferences getAdConfigPrefs() {
        if (adConfigPrefs == null) {
            adConfigPrefs = BaseApplication.getAppContext().getSharedPreferences("ad_cfg", 0);
        }
        return adConfigPrefs;
    }

    private static String downloadPath;
    /**
     * 获取下载目录
     */
    public static String getDownloadPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BaseApplication.getAppContext().getExternalMediaDirs();
        }

        // The first branch runs when a path is already cached or external storage is unavailable.
        // The second runs only when nothing is cached and storage is available, and it reads the
        // user's stored choice or falls back to a default.
        if (!TextUtils.isEmpty(downloadPath) || !getCacheSettings().isExternalStorageAvailable()) {
            try {
                if (TextUtils.isEmpty(downloadPath)) {
                    // Reached only when nothing is cached and storage is unavailable. This public
                    // Downloads folder is not created here.
                    downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
                } else {
                    File file = new File(downloadPath);
                    if (!file.exists()) {
                        if (!file.mkdirs()) {
                            // A null result tells callers the cached folder could not be
                            // recreated. The field keeps the path, so the next call tries mkdirs
                            // again.
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        } else {
            String storedPath = getCommonPrefs().getString("key_download_path", "");
            if (TextUtils.isEmpty(storedPath)) {
                // Default location when no path is stored. The field is set before the folder is
                // created, so if mkdirs fails a later call takes the first branch and retries
                // there.
                downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/pipi/";
                File file = new File(downloadPath);
                if (!file.exists()) {
                    if (!file.mkdirs())
                        return null;
                }
            } else {
                File file = new File(storedPath);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        return null;
                    }
                }
                // A stored path is cached only after its folder exists, so a failed mkdirs leaves
                // the cache empty and the preference is read again next time.
                downloadPath = storedPath;
            }
        }

        return downloadPath;
    }

    /**
     * Clearing the cache makes the next lookup re-read key_download_path, so a changed preference
     * takes effect; the rebuilt value is not returned.
     */
    public static void resetDownloadPath() {
        downloadPath = null;
        getDownloadPath();
    }

    }
