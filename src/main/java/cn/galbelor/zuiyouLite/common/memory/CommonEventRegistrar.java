package cn.galbelor.zuiyouLite.common.memory;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import cn.galbelor.base.BaseApplication;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

/**
 * System memory events go to the image pipeline's trim registry; the image disk cache is found
 * and reset here.
 */
public class CommonEventRegistrar {

    // the image pipeline's default disk cache folder under the app cache dir
    private static final String IMAGE_CACHE_DIR = "image_cache";

    public static void register(Application application) {
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                if (level >= TRIM_MEMORY_COMPLETE) {
                    MemoryTrimRegistry.getInstance().trimAll(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
                } else if (level >= TRIM_MEMORY_UI_HIDDEN) {
                    MemoryTrimRegistry.getInstance().trimAll(MemoryTrimType.OnAppBackgrounded);
                } else if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
                    MemoryTrimRegistry.getInstance().trimAll(MemoryTrimType.OnCloseToDalvikHeapLimit);
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                MemoryTrimRegistry.getInstance().trimAll(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
            }
        });
    }

    /**
     * After the cache folders were emptied, the pipeline drops what it still holds.
     */
    public static void resetEvents(Context context) {
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearCaches();
        }
    }

    public static String getCacheDir() {
        return new File(BaseApplication.getAppContext().getCacheDir(), IMAGE_CACHE_DIR).getAbsolutePath();
    }

    /**
     * The disk cache file of an image already loaded, or null.
     */
    public static File getCachedFile(ImageRequest request) {
        if (request == null || !Fresco.hasBeenInitialized()) {
            return null;
        }
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
        if (resource == null) {
            resource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(key);
        }
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
    }
}
