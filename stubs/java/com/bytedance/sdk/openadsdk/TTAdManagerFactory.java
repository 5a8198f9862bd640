// Stand-in for the Pangle (TouTiao) ad SDK (com.bytedance.sdk.openadsdk.TTAdManagerFactory).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManagerFactory {
    private static TTAdManager instance;

    private TTAdManagerFactory() {
    }

    public static synchronized TTAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new TTAdManager();
        }
        return instance;
    }
}
