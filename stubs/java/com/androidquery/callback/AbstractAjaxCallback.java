// Stand-in for AQuery's AbstractAjaxCallback (com.androidquery.callback.AbstractAjaxCallback): only the limit of
// parallel network tasks is kept; no AQuery requests are made here.
package com.androidquery.callback;

public abstract class AbstractAjaxCallback<T, K> {
    private static int networkLimit = 4;

    public static void setNetworkLimit(int limit) {
        networkLimit = Math.max(1, Math.min(25, limit));
    }

    public static int getNetworkLimit() {
        return networkLimit;
    }
}
