// Stand-in for the NetEase game-centre SDK (com.netease.cg.center.sdk.auth.NCGUserInfo).
package com.netease.cg.center.sdk.auth;

public class NCGUserInfo {
    private String userName;
    private String avatarIcon;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarIcon() {
        return avatarIcon;
    }

    public void setAvatarIcon(String avatarIcon) {
        this.avatarIcon = avatarIcon;
    }
}
