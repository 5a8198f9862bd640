/*
 * Plugs the native feed adapter into AdCache: whenever the cache asks for requests it gets a
 * single NativeFeedAdapter with the inherited config set as its event listener.
 */
package com.solvevio.advertisement.gdt.feed.implGDT;

import com.solvevio.advertisement.adbasic.core.AdCache;
import com.solvevio.advertisement.adbasic.core.AdFetcher;
import com.solvevio.advertisement.adbasic.core.AdLoader;
import com.solvevio.advertisement.adbasic.AdEventListener;

import java.util.LinkedList;
import java.util.List;

public class NativeFeedLoader extends AdCache {


    public NativeFeedLoader(String posId, AdFetcher fetcher, int count, long timeOut, AdEventListener listener) {
        super(posId, fetcher, count, timeOut, listener);
    }

    @Override
    protected List<AdLoader> createRequests(int count) {
        List<AdLoader> result = new LinkedList<AdLoader>();
        AdLoader request = new NativeFeedAdapter();
        request.setEventListener(config);
        result.add(request);
        return result;
    }
}
