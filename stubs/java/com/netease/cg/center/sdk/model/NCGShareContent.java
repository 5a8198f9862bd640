// Stand-in for the NetEase game-centre SDK (com.netease.cg.center.sdk.model.NCGShareContent).
package com.netease.cg.center.sdk.model;

public class NCGShareContent {
    public String title;
    public String desc;
    public String imageUrl;
    public String link;
}
