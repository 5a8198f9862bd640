/*
 * Wraps one lazily created Tencent instance for sharing to QQ or QZone and for QQ sign-in. Each
 * share or login stores its listener. The hosting activity must forward onActivityResult here so
 * the SDK can deliver the result to that listener.
 */
package cn.galbelor.zuiyouLite.account.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.galbelor.base.BaseApplication;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Shares to QQ (or QZone) and signs in with QQ through the QQ SDK.
 */
public class QQShareHelper {

    static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private static QQShareHelper instance;

    private final Tencent tencent;
    /**
     * Listener of the most recent share or login. A later request replaces it, so only the latest
     * request gets results.
     */
    private IUiListener listener;

    private QQShareHelper() {
        tencent = Tencent.createInstance(QQ_APP_ID, BaseApplication.getAppContext());
    }

    public static synchronized QQShareHelper getInstance() {
        if (instance == null) {
            instance = new QQShareHelper();
        }
        return instance;
    }

    public void shareWebPage(Activity activity, boolean qzone, String title, String summary, String targetUrl, String imageUrl, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        share(activity, qzone, params, listener);
    }

    /**
     * Shares a local image file given by path; no title, summary or target URL is set for this
     * type.
     */
    public void shareImage(Activity activity, boolean qzone, String path, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, path);
        share(activity, qzone, params, listener);
    }

    private void share(Activity activity, boolean qzone, Bundle params, IUiListener listener) {
        if (qzone) {
            // The QZone flag makes the SDK open the QZone share dialog instead of the plain QQ
            // chat picker.
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        }
        this.listener = listener;
        tencent.shareToQQ(activity, params, listener);
    }

    /**
     * QQ sign-in; the result goes to the listener.
     */
    public void login(Activity activity, IUiListener listener) {
        this.listener = listener;
        tencent.login(activity, "all", listener);
    }

    /**
     * The QQ screens answer through the hosting activity's result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Before any share or login there is no listener, and the result is ignored.
        if (listener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, intent, listener);
        }
    }
}
