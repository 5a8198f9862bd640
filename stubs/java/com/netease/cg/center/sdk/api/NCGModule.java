// Stand-in for the NetEase game-centre SDK (com.netease.cg.center.sdk.api.NCGModule): lets the host fill in the centre's builder.
package com.netease.cg.center.sdk.api;

import android.content.Context;

import com.netease.cg.center.sdk.NCGCenter;

public interface NCGModule {
    void apply(Context appContext, NCGCenter.NCGCenterBuilder builder);
}
