// Stand-in for the NetEase game-centre SDK (com.netease.cg.center.sdk.api.NCGCallback).
package com.netease.cg.center.sdk.api;

public interface NCGCallback<T> {
    void callback(T result);
}
