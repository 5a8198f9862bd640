// Stand-in for Xiaomi analytics (com.xiaomi.analytics.Tracker): there is no MIUI analytics service here; tracked
// actions are written to the log.
package com.xiaomi.analytics;

import android.util.Log;

public final class Tracker {
    private final String configKey;

    Tracker(String configKey) {
        this.configKey = configKey;
    }

    public void track(String appId, Action action) {
        Log.d("XiaomiTracker", configKey + " " + appId + " " + action);
    }
}
