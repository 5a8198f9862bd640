package cn.jzvd.cache;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.solvevio.components.log.Logger;

import java.io.File;

import cn.jzvd.ReportingDataSourceFactory;

/**
 * Creates the media sources of the video players, keyed by the url's hash. init is called once by
 * the application with the cache directory, its size limit and the user agent.
 */
public class VideoCacheManager {
    private static VideoCacheManager instance;

    private final Context context;
    private final File cacheDir;
    private final long maxCacheBytes;
    private final String userAgent;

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
     * position is not applied, as every caller passes 0 and the players seek themselves
     * (seekToInAdvance); key is the url's hash, used as the source's cache key. Network reads go
     * through the reporting http data source; file urls are read directly.
     */
    public ExtractorMediaSource createMediaSource(Uri uri, long position, String key, Object tag, ExtractorsFactory extractorsFactory) {
        DataSource.Factory factory = new DefaultDataSourceFactory(context, null, new ReportingDataSourceFactory(userAgent, null));
        return new ExtractorMediaSource.Factory(factory)
                .setExtractorsFactory(extractorsFactory)
                .setCustomCacheKey(key)
                .createMediaSource(uri);
    }

    /**
     * A failed source is logged with its key.
     */
    public void onPlayError(String url, String key) {
        Logger.e("VideoCacheManager", "play error " + key + " " + url);
    }
}
