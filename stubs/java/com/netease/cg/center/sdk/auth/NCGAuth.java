// Stand-in for the NetEase game-centre SDK (com.netease.cg.center.sdk.auth.NCGAuth): the host's sign-in, as the centre asks for it.
package com.netease.cg.center.sdk.auth;

import android.content.Context;

import com.netease.cg.center.sdk.api.NCGCallback;

public interface NCGAuth {
    void isLogin(NCGCallback<Boolean> callback);

    void login(Context context, NCGCallback<Boolean> callback);

    NCGUserInfo getUserInfo();

    void getCode(String appKey, NCGCallback<String> callback);
}
