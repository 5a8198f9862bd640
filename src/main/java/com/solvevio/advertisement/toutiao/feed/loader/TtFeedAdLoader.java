/*
 * AdCache subclass whose only request source is a TtFeedAdSource; all constructor arguments pass
 * unchanged to AdCache.
 */
package com.solvevio.advertisement.toutiao.feed.loader;

import com.solvevio.advertisement.adbasic.AdEventListener;
import com.solvevio.advertisement.adbasic.core.AdCache;
import com.solvevio.advertisement.adbasic.core.AdFetcher;
import com.solvevio.advertisement.adbasic.core.AdLoader;

import java.util.LinkedList;
import java.util.List;

/**
 * 今日头条 feed广告
 */
public class TtFeedAdLoader extends AdCache {
    public TtFeedAdLoader(String placementId, AdFetcher fetcher, int safeCacheItems, long expired, AdEventListener eventListener) {
        super(placementId, fetcher, safeCacheItems, expired, eventListener);
    }

    /**
     * Ignores minLoadNumPerReq and returns a one-element list holding a new source wired to the
     * inherited config field as its event listener.
     */
    @Override
    protected List<AdLoader> createRequests(int minLoadNumPerReq) {
        List<AdLoader> requests = new LinkedList<>();

        // 今日头条
        TtFeedAdSource source = new TtFeedAdSource();
        source.setEventListener(config);
        requests.add(source);

        return requests;
    }
}
