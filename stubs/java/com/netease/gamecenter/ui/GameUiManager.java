// Stand-in for the NetEase game-centre UI library (com.netease.gamecenter.ui.GameUiManager): keeps the host's callbacks and answers the centre's questions through them.
package com.netease.gamecenter.ui;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import com.netease.cg.center.sdk.GlobalInfo;

public class GameUiManager {

    public static abstract class HostCallback {
        public abstract void loadImage(Context context, ImageView imageView, String url);

        public abstract void startLogin(Context context);

        public abstract String getNickName();

        public abstract String getAvatarUrl();

        public abstract boolean isLoggedIn();

        public abstract void requestAuthCode(String appId, String subId, LoginCallback callback);
    }

    public static abstract class LoginCallback {
        public abstract void onSuccess(String code);

        public abstract void onFailure(String error);
    }

    private static GameUiManager instance;

    private final Application application;
    private final boolean productMode;
    private final HostCallback hostCallback;

    private GameUiManager(Application application, boolean productMode, HostCallback hostCallback) {
        this.application = application;
        this.productMode = productMode;
        this.hostCallback = hostCallback;
    }

    public static synchronized void init(Application application, boolean productMode, HostCallback hostCallback) {
        GlobalInfo.setApp(application);
        instance = new GameUiManager(application, productMode, hostCallback);
    }

    /** Null until init has run. */
    public static GameUiManager getInstance() {
        return instance;
    }

    public boolean isLogin() {
        return hostCallback != null && hostCallback.isLoggedIn();
    }

    public void login(Context context) {
        if (hostCallback != null) {
            hostCallback.startLogin(context);
        }
    }

    public String getUserName() {
        return hostCallback == null ? null : hostCallback.getNickName();
    }

    public String getAvatarIcon() {
        return hostCallback == null ? null : hostCallback.getAvatarUrl();
    }

    public void requestCode(String appId, String subId, LoginCallback callback) {
        if (hostCallback != null) {
            hostCallback.requestAuthCode(appId, subId, callback);
        } else if (callback != null) {
            callback.onFailure("not initialised");
        }
    }

    public void showImage(Context context, ImageView imageView, String url) {
        if (hostCallback != null) {
            hostCallback.loadImage(context, imageView, url);
        }
    }
}
