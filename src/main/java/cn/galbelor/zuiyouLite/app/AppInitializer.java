/*
 * Runs the first start-up work: it reads the install channel into a static field, then starts
 * Fresco with a pipeline whose caches answer MemoryTrimRegistry's trim signals and which
 * downsamples images while decoding them.
 */
package cn.galbelor.zuiyouLite.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.galbelor.zuiyouLite.common.memory.MemoryTrimRegistry;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * First start-up step: the image pipeline (every process draws images) and the install channel.
 */
public class AppInitializer {

    private static String sChannel;

    public static void init(Application application, boolean isMainProcess) {
        // The channel is read before Fresco starts, so getChannel already has its value once init
        // returns.
        readChannel(application);
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(application)
                .setMemoryTrimmableRegistry(MemoryTrimRegistry.getInstance())
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(application, config);
    }

    /**
     * The channel written into the manifest's "CHANNEL" meta-data, or null.
     */
    public static String getChannel() {
        return sChannel;
    }

    private static void readChannel(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all; the channel then
            // keeps its earlier value.
            if (info.metaData != null) {
                Object value = info.metaData.get("CHANNEL");
                // String.valueOf is used because a numeric manifest value comes back as a number:
                // 1001 arrives as the Integer 1001 and becomes "1001".
                sChannel = value == null ? null : String.valueOf(value);
            }
        } catch (Exception e) {
            // Any failure, including a missing package, leaves the channel null.
            sChannel = null;
        }
    }
}
