/*
 * Sends a share to QQ or WeChat, chosen by an integer target code, and routes each platform's
 * result back to one caller-supplied listener. One lazily created instance holds that listener.
 * Callers set it with setListener before sharing, and each success, error or cancel result clears
 * it, so it hears at most one result. With no listener set, success and failure show a toast
 * instead. Every share call stores the current time under "key_last_share_time" in the common
 * preferences.
 */
package cn.galbelor.zuiyouLite.account.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.json.post.ShareConfigJson;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class ShareManager implements IUiListener {
    private ShareListener listener;
    public static ShareManager instance;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }

        return instance;
    }

    /**
     * Replaces any earlier listener and returns the instance for chaining, e.g.
     * getInstance().setListener(l).shareByConfig(1, activity, config).
     */
    public ShareManager setListener(ShareListener listener) {
        this.listener = listener;
        return instance;
    }

    /**
     * Codes 1 and 5 go to the QQ helper with false and true, and this object is passed as its
     * callback. Codes 2 and 4 go to the WeChat helper with false and true. Any other code shares
     * nothing but still records the time.
     */
    public void shareByConfig(int target, Activity activity, ShareConfigJson shareConfigJson) {
        String iconUrl = shareConfigJson.iconUrl;
        String title = shareConfigJson.title;
        String content = shareConfigJson.desc;
        String targetUrl = shareConfigJson.targetUrl;

        switch (target) {
            case 1:
                QQShareHelper.getInstance().shareWebPage(activity, false,
                        title,
                        content,
                        targetUrl,
                        iconUrl,
                        this);
                break;
            case 2:
                WxShareHelper.getInstance().shareWebPage(false, title, content, targetUrl, iconUrl);
                break;
            case 4:
                // For code 4 the title slot gets null and the title moves into the content slot,
                // falling back to a fixed string when it is null or empty; desc is not sent.
                WxShareHelper.getInstance().shareWebPage(true, null, TextUtils.isEmpty(title) ? "皮皮搞笑" : title, targetUrl, iconUrl);
                break;
            case 5:
                QQShareHelper.getInstance().shareWebPage(activity, true,
                        title,
                        content,
                        targetUrl,
                        iconUrl,
                        this);
                break;
            default:
                break;
        }
        CacheConfig.getCommonPrefs().edit().putLong("key_last_share_time", System.currentTimeMillis()).apply();

    }

    public void shareImage(int target, Activity activity, Bitmap shareBmp, String path) {
        switch (target) {
            case 1: {
                QQShareHelper.getInstance().shareImage(activity, false, path, this);
            }
            break;
            case 5: {
                QQShareHelper.getInstance().shareImage(activity, true, path, this);
            }
            break;
            case 2:
                WxShareHelper.getInstance().shareImage(false, shareBmp, path);
                break;
            case 4:
                WxShareHelper.getInstance().shareImage(true, shareBmp, path);
                break;
        }
        // Called right after the hand-off, before any platform result arrives, and for every code,
        // even unhandled ones. The listener is not cleared here, so a later onComplete, onError or
        // onCancel can still reach it.
        if (listener != null) {
            listener.onShareFinished(true);
        }
        CacheConfig.getCommonPrefs().edit().putLong("key_last_share_time", System.currentTimeMillis()).apply();
    }

    /**
     * Only codes 1 and 2 are handled. Code 1 gives the QQ helper the title string and no bitmap.
     */
    public void shareBitmap(int shareType, Activity activity, Bitmap shareBmp, String title) {
        switch (shareType) {
            case 1: {
                QQShareHelper.getInstance().shareImage(activity, false, title, this);
                break;
            }
            case 2:
                WxShareHelper.getInstance().shareBitmap(shareBmp, title);
                break;
        }
        if (listener != null) {
            listener.onShareFinished(true);
        }
        CacheConfig.getCommonPrefs().edit().putLong("key_last_share_time", System.currentTimeMillis()).apply();
    }

    public void handleWxResponse(SendMessageToWX.Resp resp) {

        // An errCode of 0 is success. Any other code except -2 is a failure, reported with a null
        // UiError because the WeChat response carries none.
        if (resp.errCode == 0) {
            if (listener != null) {
                listener.onComplete(new Object());
                listener = null;
            } else {
                ToastUtil.show("分享成功");
            }
        } else if (-2 != resp.errCode) {
            // -2: the user cancelled, nothing is reported
            if (listener != null) {
                listener.onError(null);
                listener = null;
            } else {
                ToastUtil.show("分享失败");
            }
        }
    }

    @Override
    public void onComplete(Object response) {
        if (listener != null) {
            listener.onComplete(response);
            listener = null;
        } else {
            ToastUtil.show("分享成功");
        }
    }

    @Override
    public void onError(UiError uiError) {
        if (listener != null) {
            listener.onError(uiError);
            listener = null;
        } else {
            ToastUtil.show("分享失败");
        }
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
            listener = null;
        }
    }

    /**
     * Must be forwarded from the hosting Activity's onActivityResult, or QQ share results never
     * reach the callbacks above.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        QQShareHelper.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Receives the immediate onShareFinished signal as well as the later IUiListener results.
     */
    public interface ShareListener extends IUiListener {
        void onShareFinished(boolean result);
    }

}
