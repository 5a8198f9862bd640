package com.solvevio.advertisement.selfsupport.tracker;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pings the monitor urls of self-served ads (impression, click, video start/finish/fail) through
 * the callback the app sets. Each ad keeps a CallbackHitter, so every url of an ad is pinged once.
 */
public class AdClickTracker {

    private static AdClickCallback callback;

    private static class InstanceHolder {
        private static final AdClickTracker INSTANCE = new AdClickTracker();
    }

    public interface AdClickCallback {
        void onTrack(String url);
    }

    /**
     * The urls one ad has already pinged.
     */
    public static class CallbackHitter implements Serializable {
        private final Set<String> hitUrls = new HashSet<>();

        synchronized boolean hit(String url) {
            return hitUrls.add(url);
        }
    }

    public static AdClickTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void setCallback(AdClickCallback adClickCallback) {
        callback = adClickCallback;
    }

    /**
     * Pings each url not yet pinged for this ad; a null hitter pings every url.
     */
    public void track(CallbackHitter hitter, List<String> urls) {
        if (urls == null || callback == null) {
            return;
        }
        for (String url : urls) {
            if (url == null || url.length() == 0) {
                continue;
            }
            if (hitter == null || hitter.hit(url)) {
                callback.onTrack(url);
            }
        }
    }
}
