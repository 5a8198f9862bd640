package cn.galbelor.zuiyouLite.common.network;

import android.content.Context;

/**
 * Reads the network state once at start, before the monitor starts listening for changes.
 */
public class NetworkInitializer {

    private static final NetworkInitializer instance = new NetworkInitializer();

    public static NetworkInitializer getInstance() {
        return instance;
    }

    public void init(Context context, boolean refreshState) {
        if (refreshState) {
            NetworkMonitor.refreshNetworkState();
        }
    }
}
