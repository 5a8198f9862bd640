/*
 * Cache-backed feed loader that, when the cache asks for requests, supplies SelfFeedAdRequest
 * instances wired to the inherited config as their event listener.
 */
package com.solvevio.advertisement.selfsupport.adbasic.implSelf;

import com.solvevio.advertisement.adbasic.AdEventListener;
import com.solvevio.advertisement.adbasic.core.AdCache;
import com.solvevio.advertisement.adbasic.core.AdFetcher;
import com.solvevio.advertisement.adbasic.core.AdLoader;

import java.util.LinkedList;
import java.util.List;

public class SelfFeedAdLoader extends AdCache {

    public SelfFeedAdLoader(String posId, AdFetcher fetcher, int cacheTime, long delta, AdEventListener listener) {
        super(posId, fetcher, cacheTime, delta, listener);
    }

    @Override
    protected List<AdLoader> createRequests(int num) {
        List<AdLoader> requestList = new LinkedList<>();
        AdLoader request = new SelfFeedAdRequest();
        request.setEventListener(config);
        requestList.add(request);
        return requestList;
    }
}
