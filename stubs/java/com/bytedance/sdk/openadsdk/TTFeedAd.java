// Stand-in for the Pangle (TouTiao) ad SDK (com.bytedance.sdk.openadsdk.TTFeedAd): a feed ad (never produced here).
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {
}
