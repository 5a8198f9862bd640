package cn.jzvd.cache;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import cn.jzvd.JZMediaManager;
import cn.jzvd.ReportingDataSourceFactory;

/**
 * Creates the media sources of the video players. Sources go through the reporting http data
 * source while the proxy is enabled (JZMediaManager.setProxyEnabled) and their key has not failed;
 * otherwise straight through a default data source. init is called once by the application.
 */
public class VideoCacheManager {
    private static VideoCacheManager instance;

    private final Context context;
    private final File cacheDir;
    private final long maxCacheBytes;
    private final String userAgent;
    // keys whose playback failed: played without the proxy from then on
    private final Set<String> failedKeys = new HashSet<>();

    private VideoCacheManager(Context context, File cacheDir, long maxCacheBytes, String userAgent) {
        this.context = context.getApplicationContext();
        this.cacheDir = cacheDir;
        this.maxCacheBytes = maxCacheBytes;
        this.userAgent = userAgent;
    }

    public static synchronized void init(Context context, File cacheDir, long maxCacheBytes, String userAgent) {
        if (instance == null) {
            instance = new VideoCacheManager(context, cacheDir, maxCacheBytes, userAgent);
        }
    }

    public static synchronized VideoCacheManager getInstance() {
        return instance;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public long getMaxCacheBytes() {
        return maxCacheBytes;
    }

    /**
     * position is where the source starts (0 = from the start); key is the url's hash.
     */
    public ExtractorMediaSource createMediaSource(Uri uri, long position, String key, Object tag, ExtractorsFactory extractorsFactory) {
        DataSource.Factory factory;
        synchronized (failedKeys) {
            if (JZMediaManager.isProxyEnabled() && !failedKeys.contains(key)) {
                factory = new ReportingDataSourceFactory(userAgent, null);
            } else {
                factory = new DefaultDataSourceFactory(context, userAgent);
            }
        }
        return new ExtractorMediaSource.Factory(factory)
                .setExtractorsFactory(extractorsFactory)
                .setCustomCacheKey(key)
                .setTag(tag)
                .createMediaSource(uri);
    }

    public void onPlayError(String url, String key) {
        synchronized (failedKeys) {
            failedKeys.add(key);
        }
    }
}
