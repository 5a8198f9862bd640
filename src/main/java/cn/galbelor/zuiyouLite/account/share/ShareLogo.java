/*
 * Returns a file path for the share logo image, copying it from the app's assets into the cache
 * directory the first time it is requested.
 */
package cn.galbelor.zuiyouLite.account.share;

import android.content.res.AssetManager;

import cn.galbelor.base.util.FileUtils;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;

import java.io.File;
import java.io.IOException;

public class ShareLogo {

    public static String getShareLogoPath() {
        String cachePath = CacheConfig.getCacheSettings().getCacheDir();
        String logoName = "share_logo_v32501.png";
        // The name is appended with no separator, so the cache directory string must end with one.
        File logoFile = new File(cachePath + logoName);
        // An existing file is reused as is and never copied again.
        if (!logoFile.exists()) {
            AssetManager assetManager = AppController.getAppContext().getAssets();
            try {
                // A failed copy is only printed; the same path is returned whether or not the file
                // now exists.
                FileUtils.copyStreamToFile(assetManager.open(logoName), logoFile);
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return cachePath + logoName;

    }

}
