// Stand-in for the video-cache library's listener (com.video.cache.CacheListener):
// what the cache reports about one video download.
package com.video.cache;

import java.io.File;

public interface CacheListener {
    void onConnected(String mediaId, String name, long startTime, int httpCode, String ip, boolean fromCache);

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);

    void onSpeedMeasured(String url, double speed, long size);

    void onFirstPacket(long tsMs);

    void onOffset(long offsetMs);
}
