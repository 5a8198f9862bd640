/*
 * Runs a social sign-in for QQ (type 1) or WeChat (type 2) and reports the outcome to the stored
 * LoginCallback. For QQ, the openid and access token from QQShareHelper's listener are exchanged
 * through AccountApi.loginSocial. The returned mid, token, password and member info are written to
 * the cached Account, saved and announced. For WeChat this class only sends the auth request.
 * Hosts must forward onActivityResult for QQ and call release when done.
 */
package cn.galbelor.zuiyouLite.account.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.galbelor.zuiyouLite.account.Account;
import cn.galbelor.zuiyouLite.api.account.AccountApi;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.json.account.UserAccountBasicJson;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import rx.Observer;

/**
 * Sign-in with a social account (1 QQ, 2 WeChat): the platform's answer is exchanged with the
 * server for an account, which is stored as the current member.
 */
public class UserStore {

    /**
     * Set on each login and cleared by release; once it is null, finish drops results.
     */
    private SocialLogin.LoginCallback callback;

    public void login(Activity activity, final int type, SocialLogin.LoginCallback callback, SocialLogin.LoginListener listener) {
        this.callback = callback;
        // Called before any platform step, so onLoginFinished can follow at once, e.g. when WeChat
        // is missing.
        callback.onLoginBegin();
        if (type == 1) {
            QQShareHelper.getInstance().login(activity, new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    // A response that is not a JSONObject counts as a failure.
                    JSONObject json = response instanceof JSONObject ? (JSONObject) response : null;
                    if (json == null) {
                        finish(type, false, 0, "登录失败");
                        return;
                    }
                    exchange(type, json.optString("openid"), json.optString("access_token"));
                }

                @Override
                public void onError(UiError uiError) {
                    finish(type, false, 0, "登录失败");
                }

                @Override
                public void onCancel() {
                    finish(type, false, 0, "登录已取消");
                }
            });
        } else if (type == 2) {
            // Without WeChat installed, no request is sent and the failure is reported at once.
            if (!WxShareHelper.getInstance().getApi().isWXAppInstalled()) {
                finish(type, false, 0, "未安装微信");
                return;
            }
            // the answer comes back to the WeChat entry activity
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login";
            // This branch never calls finish, so the callback gets no WeChat result from this
            // class.
            WxShareHelper.getInstance().getApi().sendReq(req);
        }
    }

    private void exchange(final int type, String openid, String accessToken) {
        if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(accessToken)) {
            finish(type, false, 0, "登录失败");
            return;
        }
        // Results are moved to the main thread before the account and the callback are touched.
        new AccountApi().loginSocial(type, openid, accessToken)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserAccountBasicJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        finish(type, false, 0, "登录失败");
                    }

                    @Override
                    public void onNext(UserAccountBasicJson json) {
                        // A reply without a positive mid or without a token is treated as a failed
                        // login.
                        if (json == null || json.mid <= 0 || TextUtils.isEmpty(json.token)) {
                            finish(type, false, 0, "登录失败");
                            return;
                        }
                        Account account = CacheConfig.getAccountHelper();
                        account.setLogin(true);
                        account.setMid(json.mid);
                        account.setPassword(json.pw);
                        account.setMemberInfo(json.memberInfo);
                        account.setToken(json.token);
                        // Saved before notifyChanged, which may announce the guest-to-member
                        // switch to AccountManager's listeners.
                        account.save();
                        account.notifyChanged();
                        // The long mid is cast to int to fit the callback signature.
                        finish(type, true, (int) json.mid, null);
                    }
                });
    }

    private void finish(int type, boolean success, int mid, String err) {
        if (callback != null) {
            callback.onLoginFinished(type, success, mid, err);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QQShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After release, late QQ or server answers reach no callback.
     */
    public void release() {
        callback = null;
    }
}
