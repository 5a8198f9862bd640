// Stand-in for the NetEase game-centre SDK (com.netease.cg.center.sdk.model.NCGShareResult).
package com.netease.cg.center.sdk.model;

public class NCGShareResult {
    public boolean success;
}
