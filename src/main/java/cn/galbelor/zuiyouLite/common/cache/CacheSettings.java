package cn.galbelor.zuiyouLite.common.cache;

import android.content.Context;
import android.os.Environment;

import cn.galbelor.base.BaseApplication;

import java.io.File;

/**
 * Where the app keeps its files. Every directory getter creates the directory and returns its
 * path ending in "/".
 */
public class CacheSettings {

    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    private static Context context() {
        return BaseApplication.getAppContext();
    }

    public boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private File cacheRoot() {
        File external = isExternalStorageAvailable() ? context().getExternalCacheDir() : null;
        return external != null ? external : context().getCacheDir();
    }

    public String getCacheDir() {
        return dir(cacheRoot(), "common");
    }

    public String getImageCacheDir() {
        return dir(cacheRoot(), "image");
    }

    public String getVideoCacheDir() {
        return dir(cacheRoot(), "video");
    }

    public String getTempDir() {
        return dir(cacheRoot(), "temp");
    }

    public String getDownloadPath() {
        return dir(cacheRoot(), "download");
    }

    public String getApkDir() {
        return dir(cacheRoot(), "apk");
    }

    public String getAvatarCachePath() {
        return getTempDir() + "avatar.jpg";
    }

    public String getLogDir() {
        return dir(context().getFilesDir(), "log");
    }

    /**
     * Files of the current member.
     */
    public String getUserStore() {
        return dir(context().getFilesDir(), "user" + CacheConfig.getAccountHelper().getUserId());
    }
}
