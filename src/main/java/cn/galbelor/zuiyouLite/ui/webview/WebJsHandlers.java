/*
 * Registers the native handlers that web pages call through a JsWebView bridge, grouped by what
 * the host screen can supply: basic utilities, navigation, phone binding, file upload and login.
 * Each handler parses its JSON payload with fastjson into a small data class, checks the fields it
 * needs and the host activity, then starts a native action. Some handlers also reply through the
 * CallBackFunction, using {"ret":"1"} on success or {"ret":"-1","msg":...} on failure. Navigation
 * handlers share a WindowCloser, which they tell whether the page should close after they start a
 * screen. Login-gated handlers ask a LoginChecker first.
 */
package cn.galbelor.zuiyouLite.ui.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.melsania.jsbridge.JsBridgeParams;
import cn.melsania.jsbridge.JsWebView;
import cn.melsania.jsbridge.data.JSApiHandlers;
import cn.melsania.jsbridge.data.JSChat;
import cn.melsania.jsbridge.data.JSCopy;
import cn.melsania.jsbridge.data.JSCreatePost;
import cn.melsania.jsbridge.data.JSMarket;
import cn.melsania.jsbridge.data.JSOpen;
import cn.melsania.jsbridge.data.JSPost;
import cn.melsania.jsbridge.data.JSProfile;
import cn.melsania.jsbridge.data.JSRawData;
import cn.melsania.jsbridge.data.JSReview;
import cn.melsania.jsbridge.data.JSSaveImage;
import cn.melsania.jsbridge.data.JSShareImage;
import cn.melsania.jsbridge.data.JSShareLink;
import cn.melsania.jsbridge.data.JSSharePoint;
import cn.melsania.jsbridge.data.JSToast;
import cn.melsania.jsbridge.data.JSTopic;
import cn.melsania.jsbridge.data.JSUploadFile;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.account.Account;
import cn.galbelor.zuiyouLite.account.share.ShareManager;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.share.IconLoader;
import cn.galbelor.zuiyouLite.common.share.ShareTask;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.json.post.ShareConfigJson;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.me.edit.ActivitySharePoint;
import cn.galbelor.zuiyouLite.ui.message.manager.ChatLauncher;
import cn.galbelor.zuiyouLite.ui.preview.GPreviewBuilder;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.ui.publish.ActivityPublishNewPost;
import cn.galbelor.zuiyouLite.ui.publish.selectimg.MediaSelector;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.widget.bigImage.FileCacheDataSource;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * Stateless holder of static registration methods; all per-screen state arrives as parameters
 * captured by the anonymous handlers.
 */
public class WebJsHandlers {

    /**
     * Registers handlers that never close the page. The activity may be null; handlers that need
     * it then return without replying, and toast, getDeviceInfo and copyText still work because
     * they use application-level objects.
     */
    public static void registerBasicHandlers(JsWebView jsWebView, final Activity aty) {

        // Messages sent without a handler name that matches a registered one go to this default
        // handler.
        jsWebView.setDefaultHandler(new DefaultHandler());
        jsWebView.registerHandler("checkJsApi", JSApiHandlers.checkJsApiHandler);

        jsWebView.registerHandler("toast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // A null parse result or empty text shows nothing, and this handler never replies.
                JSToast jsToast = JSON.parseObject(data, JSToast.class);
                if (jsToast != null && !TextUtils.isEmpty(jsToast.text)) {
                    ToastUtil.show(jsToast.text);
                }
            }
        });

        jsWebView.registerHandler("getDeviceInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // Without a callback there is nobody to answer, so the account lookup is skipped.
                if (callback == null) {
                    return;
                }
                JSONObject jsonObj = new JSONObject();
                Account account = CacheConfig.getAccountHelper();

                // The user id is checked before the guest flag, so an id of 0 gives 0 even for a
                // guest. A guest with a nonzero id gives 1, and any other logged-in user gives 2.
                int status = 0;
                if (account.getUserId() == 0L) {
                    status = 0;
                } else if (account.isGuest()) {
                    status = 1;
                } else {
                    status = 2;
                }

                try {
                    jsonObj.put("userstatus", status);
                    // "isbind" is only present when member info exists, so pages must handle the
                    // key being absent.
                    MemberInfoBean memberInfo = account.getMemberInfo();
                    if (memberInfo != null) {
                        jsonObj.put("isbind", memberInfo.hasPhoneBind() ? 1 : 0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // This sits outside the try, so the common request parameters are added even when
                // the status fields failed.
                ApiUrls.fillCommonParams(jsonObj);

                callback.onCallBack(jsonObj.toString());
            }
        });

        jsWebView.registerHandler("copyText", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                try {
                    JSCopy copy = JSON.parseObject(data, JSCopy.class);
                    // Uses the application context, so copying works without an activity. Any
                    // failure, including a null parse result, is caught and printed, and no reply
                    // is sent.
                    ClipboardManager systemService = (ClipboardManager) BaseApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("link", copy.text);
                    if (systemService != null) systemService.setPrimaryClip(clipData);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        jsWebView.registerHandler("shareLink", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callback) {
                // Sharing needs an activity to show its UI; without one the page gets no reply.
                if (aty == null) {
                    return;
                }

                try {
                    JSShareLink link = JSON.parseObject(data, JSShareLink.class);
                    // Copies the page's fields into the config that ShareManager expects; the
                    // platform string is turned into an integer code by mapSharePlatform.
                    ShareConfigJson shareConfigJson = new ShareConfigJson();
                    shareConfigJson.title = link.title;
                    shareConfigJson.desc = link.desc;
                    shareConfigJson.iconUrl = link.imgUrl;
                    shareConfigJson.targetUrl = link.link;
                    shareConfigJson.shareType = link.platform;
                    // The listener is set on the shared ShareManager instance before sharing
                    // starts, so share events reach this page's callback as JSON.
                    ShareManager.getInstance().setListener(createShareCallback(callback)).shareByConfig(mapSharePlatform(shareConfigJson.shareType), aty, shareConfigJson);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        jsWebView.registerHandler("shareImage", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callback) {
                try {
                    final JSShareImage jsShareImage = JSON.parseObject(data, JSShareImage.class);
                    // The image is fetched to a local path first, and everything else happens in
                    // the callback. For that reason the activity check is done there rather than
                    // up front.
                    IconLoader.loadIcon(jsShareImage.imgUrl, new ShareTask.IconCallback() {
                        @Override
                        public void onIconReady(String s) {
                            if (aty == null) {
                                return;
                            }
                            // An empty path with a callback present ends with a failure reply and
                            // no share attempt.
                            if (TextUtils.isEmpty(s) && callback != null) {
                                com.alibaba.fastjson.JSONObject jsonResult = new com.alibaba.fastjson.JSONObject();
                                jsonResult.put("ret", "-1");
                                jsonResult.put("msg", "分享失败");
                                callback.onCallBack(jsonResult.toJSONString());
                                return;
                            }

                            // The file at the path is decoded into a bitmap, and the bitmap and
                            // the path are both passed to the share call.
                            ShareManager.getInstance().setListener(createShareCallback(callback)).shareImage(mapSharePlatform(jsShareImage.platform), aty, BitmapFactory.decodeFile(s), s);
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        jsWebView.registerHandler("openNewYearWindow", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callback) {
                if (aty == null) {
                    return;
                }
                // Needs a non-empty shareUrl; otherwise nothing opens and there is no reply.
                JSSharePoint jsSharePoint = JSON.parseObject(data, JSSharePoint.class);
                if (jsSharePoint != null && !TextUtils.isEmpty(jsSharePoint.shareUrl)) {
                    // 跳转新春活动
                    ActivitySharePoint.start(aty, jsSharePoint.shareUrl);
                }
            }
        });

        jsWebView.registerHandler("saveImage", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callback) {
                JSSaveImage jsSaveImage = JSON.parseObject(data, JSSaveImage.class);
                // A missing payload or empty URL replies with a failure at once, before any
                // network work starts.
                if (jsSaveImage == null || TextUtils.isEmpty(jsSaveImage.imgUrl)) {
                    sendJsResult(callback, "下载出错：Url为空", false);
                    return;
                }
                ImagePipeline pipeline = Fresco.getImagePipeline();
                Uri targetUrl = Uri.parse(jsSaveImage.imgUrl);
                // FileCacheDataSource turns the encoded-image result into a cached file and
                // reports it through onDownloaded, onProgress or onFailed. The subscription runs
                // on the app thread pool's executor.
                pipeline.fetchEncodedImage(ImageRequest.fromUri(targetUrl), true).subscribe(new FileCacheDataSource(targetUrl) {
                    @Override
                    protected void onDownloaded(File file) {
                        if (aty == null) {
                            return;
                        }
                        try {
                            // A random UUID name in the public DCIM folder keeps repeated saves of
                            // the same URL from overwriting each other; the copy is always named
                            // .jpg.
                            File dstFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), UUID.randomUUID().toString() + ".jpg");
                            FileUtils.copyFile(file, dstFile);
                            // The copy runs on the pool thread, while the broadcast and the
                            // success reply are moved to the main thread.
                            AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                                @Override
                                public void call() {
                                    // Asks the media scanner to index the new file so it shows up
                                    // in the gallery.
                                    aty.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dstFile)));
                                    sendJsResult(callback, "", true);
                                }
                            });
                        } catch (IOException e1) {
                            // A copy failure replies with the exception message, sent from the
                            // pool thread.
                            sendJsResult(callback, "下载出错：" + e1.getMessage(), false);
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    protected void onProgress(int progress) {

                    }

                    @Override
                    protected void onFailed(Throwable cause) {
                        // A failed download replies with the cause's message; the activity is not
                        // checked here.
                        sendJsResult(callback, "下载出错：" + cause.getMessage(), false);
                    }
                }, CacheConfig.getThreadPool().getExecutor());
            }
        });
    }

    /**
     * Turns the page's platform name into the integer code that ShareManager's share methods take.
     * Null is treated like an unknown name, and unknown names give -1. Example: "weibo" returns 3
     * and "facebook" returns -1.
     */
    private static int mapSharePlatform(String platform) {
        int target = -1;
        switch (platform == null ? "" : platform) {
            case "qq":
                target = 1;
                break;
            case "qzone":
                target = 5;
                break;
            case "weixin_friend":
                target = 2;
                break;
            case "weixin_timeline":
                target = 4;
                break;
            case "weibo":
                target = 3;
                break;
            default:
                break;
        }

        return target;
    }

    /**
     * Adapts ShareManager events into bridge replies. Completion sends ret "1", while error and
     * cancel both send ret "-1" with different messages. With a null callback every event is
     * dropped.
     */
    private static ShareManager.ShareListener createShareCallback(final CallBackFunction callback) {
        return new ShareManager.ShareListener() {
            @Override
            public void onComplete(Object o) {
                if (callback == null) {
                    return;
                }
                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                jsonObject.put("ret", "1");
                callback.onCallBack(jsonObject.toJSONString());
            }

            @Override
            public void onError(UiError uiError) {
                if (callback == null) {
                    return;
                }

                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                jsonObject.put("ret", "-1");
                jsonObject.put("msg", "分享失败");
                callback.onCallBack(jsonObject.toJSONString());
            }

            @Override
            public void onCancel() {
                if (callback == null) {
                    return;
                }

                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                jsonObject.put("ret", "-1");
                jsonObject.put("msg", "取消分享");
                callback.onCallBack(jsonObject.toJSONString());
            }

            // Only complete, error and cancel produce replies; the finished notification is
            // ignored.
            @Override
            public void onShareFinished(boolean b) {

            }
        };
    }

    /**
     * Common reply format for saveImage. Success carries only ret, and failure adds msg. Example:
     * (cb, "", true) sends {"ret":"1"}, and (cb, "x", false) sends {"ret":"-1","msg":"x"}.
     */
    private static void sendJsResult(CallBackFunction callback, String errMsg, boolean ret) {
        if (callback == null) {
            return;
        }

        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        if (ret) {
            jsonObject.put("ret", "1");
        } else {
            jsonObject.put("ret", "-1");
            jsonObject.put("msg", errMsg);
        }
        callback.onCallBack(jsonObject.toJSONString());
    }

    /**
     * Registers navigation handlers. After starting its target screen, each one passes the
     * payload's closeCurrent flag to wc. The wc object is used without a null check, so it must be
     * non-null, while aty may be null and then turns the handlers into no-ops.
     */
    public static void registerWindowHandlers(JsWebView jsWebView, final WindowCloser wc, final Activity aty) {
        jsWebView.registerHandler("closeWindow", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // Ignores the payload and always asks for the page to close.
                wc.onCloseRequest(true);
            }
        });

        jsWebView.registerHandler("openWindow", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (aty == null) {
                    return;
                }
                // A null payload returns before anything opens or any close request is made.
                JSOpen win = JSON.parseObject(data, JSOpen.class);
                if (win == null) {
                    return;
                }

                // open the new window, then close the current one if asked
                JsBridgeParams jsBridgeParams = JsBridgeParams.create(win.title, win.url);
                // The new page is started before the close request, so it is launched while the
                // current activity is still open.
                WebActivity.open(aty, jsBridgeParams);
                wc.onCloseRequest(win.closeCurrent);
            }
        });

        jsWebView.registerHandler("viewProfile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (aty == null) {
                    return;
                }
                JSProfile jsProfile = JSON.parseObject(data, JSProfile.class);
                // Only positive member ids open a profile; anything else, including a missing id,
                // does nothing.
                if (jsProfile == null || jsProfile.mid <= 0) {
                    return;
                }

                MemberActivity.launch(aty, null, jsProfile.mid);

                // try close current
                wc.onCloseRequest(jsProfile.closeCurrent);
            }
        });

        jsWebView.registerHandler("viewTopic", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (aty == null) {
                    return;
                }

                JSTopic jsTopic = JSON.parseObject(data, JSTopic.class);
                // Only a positive topic id opens the topic screen.
                if (jsTopic == null || jsTopic.tid <= 0) {
                    return;
                }

                TopicDetailActivity.open(aty, jsTopic.tid);

                wc.onCloseRequest(jsTopic.closeCurrent);
            }
        });

        jsWebView.registerHandler("viewReview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (aty == null) {
                    return;
                }

                JSReview jsReview = JSON.parseObject(data, JSReview.class);
                // Only a positive post id opens the detail screen, tagged with the "webview"
                // source.
                if (jsReview == null || jsReview.pid <= 0) {
                    return;
                }

                ActivitySlideDetail.open(aty, null, jsReview.pid, "webview");
                wc.onCloseRequest(jsReview.closeCurrent);
            }
        });

        jsWebView.registerHandler("openMarket", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (aty == null) {
                    return;
                }
                JSMarket jsMarket = JSON.parseObject(data, JSMarket.class);
                if (jsMarket == null || TextUtils.isEmpty(jsMarket.packageName)) {
                    return;
                }

                Uri webUri = Uri.parse("market://details?id=" + jsMarket.packageName);
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                aty.startActivity(Intent.createChooser(webIntent, "分享"));
                wc.onCloseRequest(jsMarket.closeCurrent);
            }
        });

        jsWebView.registerHandler("openChatDialog", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (aty == null) {
                    return;
                }
                JSChat jsChat = JSON.parseObject(data, JSChat.class);
                if (jsChat == null) {
                    return;
                }

                // Builds a MemberInfoBean from the chat payload fields alone, which is what
                // ChatLauncher is given to open the conversation.
                MemberInfoBean info = new MemberInfoBean();
                info.id = jsChat.mid;
                info.avatarId = jsChat.avatar;
                info.gender = jsChat.gender;
                info.official = jsChat.official;
                info.nickName = jsChat.name;

                ChatLauncher.openChat(aty, info, true);

                wc.onCloseRequest(jsChat.closeCurrent);
            }
        });

        jsWebView.registerHandler("createPost", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // The phone-bind check needs a FragmentActivity, so other activity types are
                // ignored.
                if (aty == null || !(aty instanceof FragmentActivity)) {
                    return;
                }
                JSCreatePost jsCreatePost = JSON.parseObject(data, JSCreatePost.class);
                if (jsCreatePost == null) {
                    return;
                }

                // The publish screen opens only when the check returns true. The close request is
                // sent in either case.
                if (CertifyChecker.checkPhoneBindWithRequest((FragmentActivity) aty, "h5", 1, 1)) {
                    ActivityPublishNewPost.openBlank(aty);
                }
                wc.onCloseRequest(jsCreatePost.closeCurrent);
            }
        });

        jsWebView.registerHandler("viewPost", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (aty == null) {
                    return;
                }
                JSPost jsPost = JSON.parseObject(data, JSPost.class);
                if (jsPost == null) {
                    return;
                }
                // Opens the post with the same "webview" source tag that viewReview uses.
                ActivitySlideDetail.open(aty, null, jsPost.pid, "webview");
                wc.onCloseRequest(jsPost.closeCurrent);
            }
        });

        jsWebView.registerHandler("browseImages", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (aty == null) {
                    return;
                }

                // Keeps the raw payload as a JSON object; when json is null, nothing opens and no
                // close request is made.
                JSRawData param = new JSRawData(data);
                if (param.json == null) {
                    return;
                }
                try {
                    // The object is re-serialized so fastjson can bind it to PostDataBean. "pid"
                    // is copied into postId by hand after binding.
                    PostDataBean bean = JSON.parseObject(JSON.toJSONString(param.json), PostDataBean.class);
                    bean.postId = param.json.getLongValue("pid");
                    List<ImageViewInfo> viewInfoList = new ArrayList<>();
                    for (int i = 0; i < bean.images.size(); i++) {
                        ServerImageBean imageBean = bean.images.get(i);
                        // Videos are looked up by the image id as a string; for example, image id
                        // 42 reads the entry "42" from videoJsons.
                        if (bean.videoJsons != null) {
                            imageBean.videoBean = bean.videoJsons.get(imageBean.id + "");
                        }
                        ImageViewInfo viewInfo = new ImageViewInfo(imageBean, new Rect());
                        viewInfo.setPostId(bean.getId());
                        viewInfo.setOwnerType(1);

                        viewInfoList.add(viewInfo);
                    }
                    // Opens the preview at the page's "index", with a number indicator. aty is
                    // cast to AppCompatActivity here, inside the try.
                    GPreviewBuilder.from((AppCompatActivity) aty).setData(viewInfoList).setCurrentIndex(param.json.getIntValue("index")).setSingleFling(true).setDrag(true).setType(GPreviewBuilder.IndicatorType.Number).start();

                } catch (Exception ex) {
                    // Any exception while building or starting the preview is reported, and the
                    // close request below still runs.
                    ErrorReporter.report(ex);
                }
                // Read from the raw JSON, so a missing "closeCurrent" counts as false.
                wc.onCloseRequest(param.json.getBooleanValue("closeCurrent"));
            }
        });
    }

    /**
     * Registers the handler that shows the phone-binding dialog under reqCode.
     */
    public static void registerPhoneBindHandler(JsWebView jsWebView, final Activity activity, final int reqCode, final LoginChecker loginChecker) {

        jsWebView.registerHandler("bindPhoneNumber", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (activity == null) {
                    return;
                }

                // the result is not used here; the bind dialog is always shown
                loginChecker.shouldIntercept(callback);

                // This runs after the LoginChecker call whatever it returned.
                CertifyChecker.showBindDialog(activity, reqCode, false);
            }
        });
    }

    /**
     * Registers the file-picker handler. The picker is started under reqCode, and a LoginChecker
     * that intercepts the call stops it before the payload is parsed.
     */
    public static void registerUploadHandler(JsWebView jsWebView, final Activity activity, final int reqCode, final LoginChecker loginChecker) {

        jsWebView.registerHandler("uploadFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {

                if (activity == null) {
                    return;
                }

                if (loginChecker.shouldIntercept(callback)) {
                    return;
                }

                JSUploadFile jsUploadFile = JSON.parseObject(data, JSUploadFile.class);
                if (jsUploadFile == null) {
                    return;
                }

                // "img" (in any letter case) selects images only, and any other file_type selects
                // media. When multiple is false the count is forced to 1; for example,
                // multiple=true with count=9 allows 9.
                if ("img".equalsIgnoreCase(jsUploadFile.file_type)) {
                    if (jsUploadFile.multiple) {
                        MediaSelector.selectImages(activity, null, jsUploadFile.count, reqCode);
                    } else {
                        MediaSelector.selectImages(activity, null, 1, reqCode);
                    }
                } else {
                    if (jsUploadFile.multiple) {
                        MediaSelector.selectMedia(activity, reqCode, jsUploadFile.count);
                    } else {
                        MediaSelector.selectMedia(activity, reqCode, 1);
                    }
                }
            }
        });
    }

    /**
     * Registers the login handler, which starts the phone-bind check with the caller's reqCode.
     */
    public static void registerLoginHandler(JsWebView jsWebView, final int reqCode, final LoginChecker loginChecker, final Activity aty) {

        jsWebView.registerHandler("login", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (aty == null || !(aty instanceof FragmentActivity)) {
                    return;
                }

                // When the checker intercepts the call, no login request is made. Otherwise the
                // phone-bind check runs under reqCode.
                if (loginChecker.shouldIntercept(callback)) {
                    return;
                }

                // request login!
                CertifyChecker.checkPhoneBindWithRequest((FragmentActivity) aty, "h5", 1000, reqCode);
            }
        });
    }


    /**
     * Told after each navigation handler starts its target whether the web page should close;
     * closeWindow always passes true.
     */
    public interface WindowCloser {
        void onCloseRequest(boolean shouldClose);
    }

    /**
     * Returns true when the handler must stop. It is given the callback so it can answer the page
     * itself.
     */
    public interface LoginChecker {
        boolean shouldIntercept(final CallBackFunction callback);
    }
}
