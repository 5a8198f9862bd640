/*
 * Holds one feed ad by both a strong and a weak reference; the strong field keeps the weak one
 * alive while the holder is reachable.
 */
package com.solvevio.advertisement.toutiao.feed.loader;

import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.lang.ref.WeakReference;

public class TtFeedAdHolder {
    public WeakReference<TTFeedAd> feedAdRef;
    public TTFeedAd feedAd;

    public TtFeedAdHolder(TTFeedAd feedAd) {
        this.feedAd = feedAd;
        this.feedAdRef = new WeakReference<>(feedAd);
    }
}
