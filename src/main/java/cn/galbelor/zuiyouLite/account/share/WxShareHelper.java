/*
 * Holds one lazily created WeChat API handle, registered with the app id when it is created, and
 * builds share requests for web pages and images. Each share method wraps its object in a
 * WXMediaMessage and hands it to send. Send checks that WeChat is installed, tags the request with
 * a transaction string and picks a chat or moments.
 */
package cn.galbelor.zuiyouLite.account.share;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.ToastUtil;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares to WeChat: a chat (session) or the moments (timeline). The result comes back through
 * ShareManager.handleWxResponse.
 */
public class WxShareHelper {

    static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private static WxShareHelper instance;

    private final IWXAPI api;

    private WxShareHelper() {
        api = WXAPIFactory.createWXAPI(BaseApplication.getAppContext(), WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
    }

    public static synchronized WxShareHelper getInstance() {
        if (instance == null) {
            instance = new WxShareHelper();
        }
        return instance;
    }

    /**
     * Package-private so UserStore can send WeChat auth requests through the same registered
     * handle.
     */
    IWXAPI getApi() {
        return api;
    }

    public void shareWebPage(boolean timeline, String title, String description, String url, String iconUrl) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        send(message, timeline, "webpage");
    }

    public void shareImage(boolean timeline, Bitmap bitmap, String path) {
        WXImageObject image;
        // A non-empty file path takes precedence; otherwise the bitmap itself is embedded in the
        // message.
        if (!TextUtils.isEmpty(path)) {
            image = new WXImageObject();
            image.imagePath = path;
        } else {
            image = new WXImageObject(bitmap);
        }
        send(new WXMediaMessage(image), timeline, "img");
    }

    /**
     * Always goes to a chat, never to moments.
     */
    public void shareBitmap(Bitmap bitmap, String title) {
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        message.title = title;
        send(message, false, "img");
    }

    private void send(WXMediaMessage message, boolean timeline, String type) {
        // Without WeChat, a toast is shown and nothing is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtil.show("未安装微信");
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type followed by the millisecond clock, e.g. "webpage" plus that
        // number, which tells requests apart.
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        // A true timeline posts to moments, and false opens a chat.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
