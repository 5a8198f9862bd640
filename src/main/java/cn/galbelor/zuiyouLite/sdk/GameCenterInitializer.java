/*
 * Hooks the game center SDK into this app in the main process by supplying a host callback.
 * Through the callback the SDK loads images via the Fresco pipeline and file cache, starts the
 * login screen, and reads the signed-in member's name and avatar. It also gets OAuth codes from
 * the server. Every account answer depends on AccountManager's guest state, so a guest sees empty
 * strings and "not logged in".
 */
package cn.galbelor.zuiyouLite.sdk;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.api.game.GameService;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.ui.debug.DebugSettings;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.widget.bigImage.FileCacheDataSource;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import com.alibaba.fastjson.JSONObject;
import com.netease.gamecenter.ui.GameUiManager;

import java.io.File;

import rx.Observer;

public class GameCenterInitializer {
    /**
     * The game center is set up only in the main process, so the flag passed on to GameUiManager is
     * always true.
     */
    public static void init(Application application, final boolean isMainProcess) {
        if (isMainProcess) {
            GameUiManager.init(application, isMainProcess, new GameUiManager.HostCallback() {
                @Override
                public void loadImage(final Context context, final ImageView imageView, String url) {
                    // An empty or null URL leaves the ImageView as it is.
                    if (!TextUtils.isEmpty(url)) {
                        final Uri uri = Uri.parse(url);
                        final com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequest.fromUri(uri);
                        // The encoded image is fetched into a cached file on the cache thread
                        // pool, and FileCacheDataSource reports the file when it is ready.
                        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchEncodedImage(request, true).subscribe(new FileCacheDataSource(uri) {
                            @Override
                            protected void onProgress(int progress) {

                            }

                            @Override
                            protected void onDownloaded(final File file) {
                                // onDownloaded may run off the main thread, so decoding and
                                // setting the bitmap are posted to the main thread.
                                rx.android.schedulers.AndroidSchedulers.mainThread().createWorker().schedule(new rx.functions.Action0() {
                                    @Override
                                    public void call() {
                                        try {
                                            // A decode or view failure is swallowed, leaving the
                                            // previous image in place.
                                            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }

                            @Override
                            protected void onFailed(Throwable throwable) {

                            }
                        }, CacheConfig.getThreadPool().getExecutor());
                    }
                }

                @Override
                public void startLogin(Context mContext) {
                    ActivityLogin.start(mContext);
                }

                @Override
                public String getNickName() {
                    // Guests get an empty nickname rather than member data.
                    if (!AccountManager.getInstance().isGuest()) {
                        return AccountManager.getInstance().getMemberInfo().nickName;
                    }
                    return "";
                }

                @Override
                public String getAvatarUrl() {
                    if (!AccountManager.getInstance().isGuest()) {
                        MemberInfoBean memberInfoBean = AccountManager.getInstance().getMemberInfo();
                        // The avatar URL is built from the member id and avatar id, not read from
                        // a stored URL.
                        return ImageUrlBuilder.buildAvatar(memberInfoBean.id, memberInfoBean.avatarId).getUrl();
                    }
                    return "";
                }

                @Override
                public boolean isLoggedIn() {
                    return !AccountManager.getInstance().isGuest();
                }

                @Override
                public void requestAuthCode(final String appId, final String subId, final GameUiManager.LoginCallback callback) {
                    // The body sends the SDK's app_id and sub_id unchanged.
                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("app_id", appId);
                    jsonBody.put("sub_id", subId);
                    // The auth code is requested from a separate OAuth base URL rather than the
                    // client's default base URL; a test server (the API setting) answers it too.
                    RetrofitClient.getInstance().createWithBaseUrl(DebugSettings.getInstance().isTestServer() ? ApiUrls.getBaseUrl() : "https://oauth.app.example/", GameService.class).getCode(jsonBody).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Observer<JSONObject>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A network error is passed to the SDK as the throwable's
                                    // message.
                                    callback.onFailure(e.getMessage());
                                }

                                @Override
                                public void onNext(JSONObject jsonObject) {
                                    // Only a non-empty "code" field counts as success; a null
                                    // response or empty code is reported as failure with an empty
                                    // message.
                                    if (jsonObject != null && !TextUtils.isEmpty(jsonObject.getString("code"))) {
                                        callback.onSuccess(jsonObject.getString("code"));
                                    } else {
                                        callback.onFailure("");
                                    }
                                }
                            });
                }
            });
        }
    }
}
