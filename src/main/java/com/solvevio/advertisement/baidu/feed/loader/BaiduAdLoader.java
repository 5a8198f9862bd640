/*
 * AdCache subclass whose only request source is a BaiduNativeSource; the constructor hands every
 * argument unchanged to AdCache.
 */
package com.solvevio.advertisement.baidu.feed.loader;

import com.solvevio.advertisement.adbasic.AdEventListener;
import com.solvevio.advertisement.adbasic.core.AdCache;
import com.solvevio.advertisement.adbasic.core.AdFetcher;
import com.solvevio.advertisement.adbasic.core.AdLoader;

import java.util.LinkedList;
import java.util.List;

public class BaiduAdLoader extends AdCache {
    public BaiduAdLoader(String placementId, AdFetcher fetcher, int safeCacheItems, long expired, AdEventListener eventListener) {
        super(placementId, fetcher, safeCacheItems, expired, eventListener);
    }

    /**
     * minLoadNumPerReq is not used; each call returns a one-element list holding a new source
     * whose event listener is the inherited config field.
     */
    @Override
    protected List<AdLoader> createRequests(int minLoadNumPerReq) {
        List<AdLoader> requests = new LinkedList<>();

        // 百度
        BaiduNativeSource source = new BaiduNativeSource();
        source.setEventListener(config);
        requests.add(source);

        return requests;
    }
}
