package cn.galbelor.zuiyouLite.app;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * Robolectric instantiates this instead of the manifest's .app.AppController ("Test" + class name convention).
 * Under Robolectric ApplicationInfo.nativeLibraryDir is null, so SoLoader.init (called by
 * Fresco.initialize) throws: test mode gives SoLoader a no-op source. Fresco's native memory
 * chunks then fail on first image load, so the pipeline is re-initialised on Java heap buffers
 * with native code disabled.
 */
public class TestAppController extends AppController {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
