/*
 * Adapts the SDK's NCGAuth contract to GameUiManager, reporting login state, starting login,
 * reading the user's name and avatar, and fetching an authorization code. Each operation first
 * checks that the GameUiManager singleton exists. When it does not, the user counts as logged out,
 * and getUserInfo returns an empty NCGUserInfo.
 */
package com.netease.gamecenter.adapter;

import android.content.Context;

import com.netease.cg.center.sdk.GlobalInfo;
import com.netease.cg.center.sdk.api.NCGCallback;
import com.netease.cg.center.sdk.auth.NCGAuth;
import com.netease.cg.center.sdk.auth.NCGUserInfo;
import com.netease.gamecenter.ui.GameUiManager;

public class GameAuth implements NCGAuth {

    /**
     * Holds the callback passed to the most recent login call; it is only assigned here.
     */
    NCGCallback<Boolean> loginCallback;

    @Override
    public void isLogin(NCGCallback<Boolean> callback) {
        if (checkLogin()) {
            callback.callback(true);
        } else {
            callback.callback(false);
        }
    }

    /**
     * Returns false when the GameUiManager singleton has not been created, so callers need not
     * check for it.
     */
    public static boolean checkLogin() {
        return GameUiManager.getInstance() != null &&
                GameUiManager.getInstance().isLogin();
    }

    @Override
    public void login(Context loginContext, NCGCallback<Boolean> callback) {
        loginCallback = callback;
        if (GameUiManager.getInstance() != null) {
            GameUiManager.getInstance().login(loginContext);
        }
    }

    /**
     * 获取登录信息
     *
     * @return 登录用户信息
     */
    @Override
    public NCGUserInfo getUserInfo() {
        NCGUserInfo userInfo = new NCGUserInfo();
        if (GameUiManager.getInstance() != null) {
            userInfo.setUserName(GameUiManager.getInstance().getUserName());
            userInfo.setAvatarIcon(GameUiManager.getInstance().getAvatarIcon());
        }
        return userInfo;
    }

    /**
     * 获取登录授权码
     */
    @Override
    public void getCode(String appKey, final NCGCallback<String> callback) {
        requestAuthCode(new GameUiManager.LoginCallback() {
            @Override
            public void onSuccess(String code) {
                callback.callback(code);
            }

            @Override
            public void onFailure(String error) {
                callback.callback("");
            }
        });
    }

    /**
     * When there is no GameUiManager instance the request is skipped and neither callback method
     * fires.
     */
    public static void requestAuthCode(final GameUiManager.LoginCallback callback) {
        if (GameUiManager.getInstance() != null) {
            GameUiManager.getInstance().requestCode("yhauMcihneGn_nie", GlobalInfo.getClientId(), callback);
        }
    }
}
