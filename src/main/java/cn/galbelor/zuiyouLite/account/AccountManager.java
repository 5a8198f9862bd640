/*
 * Manages the current account: guest registration, password and code login, profile and avatar
 * updates, and login-state listeners. Each network call goes through one AccountApi, runs on the
 * io scheduler (the avatar upload sets no subscribeOn) and reports to its callback on the Android
 * main thread. Account data lives in the helper from CacheConfig.getAccountHelper(), which the
 * getters read and the success paths write and save. The state field tracks guest registration so
 * handleAuthFailure does not start a second one while a request is out. Listeners learn of member
 * logins through notifyLogin and of the guest fallback through logout.
 */
package cn.galbelor.zuiyouLite.account;

import android.text.TextUtils;
import android.util.Log;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.StringHashUtils;
import cn.galbelor.zuiyouLite.api.account.AccountApi;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.cache.ConfigManager;
import cn.galbelor.zuiyouLite.common.cache.DataManager;
import cn.galbelor.zuiyouLite.common.device.DeviceIdentifier;
import cn.galbelor.zuiyouLite.common.network.custom.exception.ErrorMessageException;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.json.account.GuestRegisterJson;
import cn.galbelor.zuiyouLite.json.account.UpdateJson;
import cn.galbelor.zuiyouLite.json.account.UserAccountBasicJson;
import cn.galbelor.zuiyouLite.ui.message.like.AlertModel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import rx.Observer;
import rx.Subscriber;

public class AccountManager {

    public interface RegisterCallback {
        void onResult(boolean success, Throwable throwable);
    }

    public interface AuthCallback {
        void onSuccess(UserAccountBasicJson authInfo);

        void onError(Throwable e);
    }

    public interface UpdateCallback {
        void onSuccess();

        void onError(Throwable e);
    }

    public interface LoginCallback {
        void onSuccess(Account account);

        void onError(Throwable e);
    }

    public interface AccountStateListener {
        void onStateChanged(boolean state);
    }

    public interface ProfileCallback {
        void onResult(boolean success, Throwable throwable);
    }

    /**
     * Log tag for every message this class writes.
     */
    private static final String TAG = "b";
    /**
     * Created by getInstance on its first call, then shared.
     */
    private static AccountManager instance = null;
    /**
     * Listeners for login-state changes; addListener keeps duplicates out.
     */
    private List<AccountStateListener> listeners = new ArrayList<>();
    /**
     * Holds the error from the most recent failed guest registration; only registerGuest's error
     * path sets it.
     */
    private Throwable lastError;

    private AccountManager() {
        api = new AccountApi();
    }

    /**
     * The constructor builds the single AccountApi that every request in this class uses.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    AccountApi api;

    public long getMid() {
        return CacheConfig.getAccountHelper().getMid();
    }

    public String getToken() {
        return CacheConfig.getAccountHelper().getToken();
    }

    /**
     * Guest-registration progress: INITIAL until the first registerGuest, HTTP_REGISTERING while
     * the request is out, then REGISTER_SUCCESS or REGISTER_FAIL.
     */
    public static final int INITIAL = 1;
    public static final int HTTP_REGISTERING = 2;
    public static final int REGISTER_SUCCESS = 3;
    public static final int REGISTER_FAIL = 4;

    private int state = INITIAL;

    /**
     * Registers a guest for this device's id; the callback may be null.
     */
    public void registerGuest(RegisterCallback callback) {
        // Set before subscribing, so a handleAuthFailure arriving during the request returns
        // early.
        state = HTTP_REGISTERING;
        api.registerGuest(DeviceIdentifier.getDid(BaseApplication.getAppContext())).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<GuestRegisterJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "guest Register failed " + e.getMessage());
                // Leaving HTTP_REGISTERING here lets a later handleAuthFailure try again.
                state = REGISTER_FAIL;
                lastError = e;
                if (callback != null) {
                    callback.onResult(false, e);
                }
            }

            @Override
            public void onNext(GuestRegisterJson guestRegisterJson) {
                onGuestRegistered(guestRegisterJson);
            }

            private void onGuestRegistered(GuestRegisterJson guestRegisterJson) {
                // The guest account is saved before the state changes and before the callback
                // runs, so the callback already sees the guest's mid and token.
                saveGuestAccount(guestRegisterJson);
                state = REGISTER_SUCCESS;
                if (callback != null) {
                    callback.onResult(true, null);
                }
                updateLoginState(true, false); // 游客模式视为登录成功
            }
        });
    }

    /**
     * Sends the login and hands the server reply to the callback without storing it; the callback
     * must be non-null, since both paths call it without a check.
     */
    public void login(final String name, final String password, int loginType, final AuthCallback callback) {

        api.login(name, password, loginType).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<UserAccountBasicJson>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onNext(UserAccountBasicJson json) {
                checkAndDeliver(json);
            }

            // A reply counts as success only with mid > 0 and a non-empty token: mid 0 fails with
            // the parse message, mid 5 with token "" fails the same way, and mid 5 with a token is
            // passed on.
            private void checkAndDeliver(UserAccountBasicJson json) {

                if (json.mid <= 0) { // mid<=0 无效数据
                    Log.w(TAG, "mid < 0, " + "登录失败"); //debug info
                    callback.onError(new ErrorMessageException(
                            "数据解析失败"));
                    return;
                }
                if (TextUtils.isEmpty(json.token)) { // token不存在 也视为失败
                    Log.w(TAG, "获取token失败, 登录失败"); //debug info
                    callback.onError(new ErrorMessageException(
                            "数据解析失败"));
                    return;
                }

                callback.onSuccess(json);
            }
        });

    }

    /**
     * Same flow and checks as login, for a verification code; the api takes the code before the
     * area code.
     */
    public void loginByCode(String mobile, int areaCode, String vcode, final AuthCallback callback) {

        api.loginByCode(mobile, vcode, areaCode).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<UserAccountBasicJson>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onNext(UserAccountBasicJson json) {
                checkAndDeliver(json);
            }

            private void checkAndDeliver(UserAccountBasicJson json) {

                if (json.mid <= 0) { // mid<=0 无效数据
                    Log.w(TAG, "mid < 0, " + "登录失败"); //debug info
                    callback.onError(new ErrorMessageException(
                            "数据解析失败"));
                    return;
                }
                if (TextUtils.isEmpty(json.token)) { // token不存在 也视为失败
                    Log.w(TAG, "获取token失败, 登录失败"); //debug info
                    callback.onError(new ErrorMessageException(
                            "数据解析失败"));
                    return;
                }

                callback.onSuccess(json);
            }
        });

    }

    /**
     * Phone and password login; the password is sent as its hash, and the region is not part of
     * the password login request.
     */
    public void loginWithPassword(String phone, String region, String password, final AuthCallback callback) {
        login(phone, StringHashUtils.encodePassword(password), 1, callback);
    }

    /**
     * The parameter order (phone, code, region) differs from loginWithPassword's. An empty or null
     * region becomes area code 86; any other value goes through Integer.parseInt, so "44" gives 44
     * and a non-numeric region throws NumberFormatException before any request is sent.
     */
    public void loginWithCode(String phone, String code, String region, final AuthCallback callback) {
        loginByCode(phone, TextUtils.isEmpty(region) ? 86 : Integer.parseInt(region), code, callback);
    }

    /**
     * The server rejected the token: the app falls back to a new guest account, whose data replaces
     * the rejected account's, and tells the listeners once it is there.
     */
    public void handleAuthFailure() {
        // Only HTTP_REGISTERING blocks; after a success or a failure, a new auth failure registers
        // again.
        if (state == HTTP_REGISTERING) {
            return;
        }
        registerGuest(new RegisterCallback() {
            @Override
            public void onResult(boolean success, Throwable throwable) {
                // Only a successful registration leads to logout and its listener calls; on
                // failure the old account data stays and listeners hear nothing.
                if (success) {
                    logout();
                }
            }
        });
    }

    /**
     * 游客模式 保存返回的信息
     */
    private void saveGuestAccount(GuestRegisterJson guestRegisterJson) {

        // Without a reply or a helper, nothing is stored and no account-change notice goes out.
        if (guestRegisterJson == null) return;
        if (CacheConfig.getAccountHelper() == null) { //debug info
            Log.w(TAG, "accountImpl is null");
            return;
        }

        // The previous account's data goes before the guest's is stored.
        CacheConfig.getAccountHelper().clearAccountData();
        // The same mid is stored both as the current mid and as the guest mid, and the returned pw
        // and token become the current credentials.
        CacheConfig.getAccountHelper().setMid(guestRegisterJson.mid);
        CacheConfig.getAccountHelper().setPassword(guestRegisterJson.pw);
        CacheConfig.getAccountHelper().setToken(guestRegisterJson.token);
        CacheConfig.getAccountHelper().setType(0);
        CacheConfig.getAccountHelper().setGuestMid(guestRegisterJson.mid);

        // base account
        CacheConfig.getAccountHelper().setMemberInfo(new MemberInfoBean());

        // The login state is set before the single save() call, so it is part of the saved guest
        // record.
        CacheConfig.getAccountHelper().setLoginState(true, false);
        CacheConfig.getAccountHelper().save(); // 用户游客模式缓存

        // device id
        if (!TextUtils.isEmpty(guestRegisterJson.didAction)) {
            // The device id is replaced only when the reply carries a non-empty didAction.
            AppController.instance().updateDeviceID(guestRegisterJson.didAction);
        }
        // Notifies last, after the save and the device-id update, so observers read the complete
        // guest account.
        CacheConfig.getAccountHelper().notifyAccountChanged();
    }

    /**
     * Only forwards to the helper; the reset flag is passed through unchanged.
     */
    public void updateLoginState(boolean isLogined, boolean reset) {
        CacheConfig.getAccountHelper().setLoginState(isLogined, reset);
    }

    /**
     * Fetches the account from the server, stores and saves it in the helper, then passes the
     * helper itself to the callback as the Account.
     */
    public void fetchAccountInfo(final LoginCallback callback) {
        api.fetchAccountInfo().subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onNext(JSONObject json) {
                onAccountInfo(json);
            }

            private void onAccountInfo(JSONObject json) {

                // update account info
                CacheConfig.getAccountHelper().setAccountInfo(json);
                CacheConfig.getAccountHelper().save();

                callback.onSuccess(CacheConfig.getAccountHelper());
            }
        });
    }

    /**
     * The api takes the arguments as sex, name, date, a different order from this method's.
     */
    public void updateProfile(final String name, final long date, int sex, final UpdateCallback callback) {

        api.updateProfile(sex, name, date).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<UpdateJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onNext(UpdateJson update) {
                onUpdated(update);
            }

            private void onUpdated(UpdateJson update) {

                // The reply's memberId replaces the stored mid before the member info is merged.
                CacheConfig.getAccountHelper().setMid(update.memberId);
                // The reply is written out as a fastjson string and parsed again as an org.json
                // object, the form updateMemberInfo takes.
                try {
                    CacheConfig.getAccountHelper().updateMemberInfo(new org.json.JSONObject(JSON.toJSONString(update)));
                } catch (JSONException e) {
                    // A parse failure is only printed; save, notify and onSuccess still run
                    // afterwards.
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                CacheConfig.getAccountHelper().save();
                CacheConfig.getAccountHelper().notifyAccountChanged();
                callback.onSuccess();
            }
        });
    }

    public MemberInfoBean getMemberInfo() {

        return CacheConfig.getAccountHelper().getMemberInfo();
    }


    /**
     * 检测当前用户登录状态
     *
     * @return true 代表游客状态
     */
    public boolean isGuest() {

        return CacheConfig.getAccountHelper().isGuest();
    }

    /**
     * Listeners get the negation of the helper's current isGuest value, and they get it before the
     * config refresh and the data reset. The stored login state is not changed here.
     */
    public synchronized void logout() {

        // Iterates the live list, unlike notifyLogin's copy, so a listener must not add or remove
        // listeners from inside onStateChanged.
        if (listeners != null) {
            for (AccountStateListener listener : listeners) {
                listener.onStateChanged(!CacheConfig.getAccountHelper().isGuest());
            }
        }

        ConfigManager.getInstance().refreshGrayConfig();

        DataManager.getInstance().reset();

        AlertModel.clear();
    }

    public String getAccountKey() {
        return CacheConfig.getAccountHelper().getAccountKey();
    }

    public boolean hasPointVersion() {
        return CacheConfig.getAccountHelper().hasPointVersion();
    }

    /**
     * contains uses equals, so a listener registered twice is kept once.
     */
    public void addListener(AccountStateListener listener) {
        if (listeners == null) return;
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeListener(AccountStateListener listener) {
        if (listeners == null) return;
        listeners.remove(listener);
    }

    /**
     * A member logged in (Account.notifyChanged once the login is saved): the listeners get true.
     */
    void notifyLogin() {
        if (listeners == null) return;
        // Iterates a copy, so listeners may add or remove themselves during the callback.
        for (AccountStateListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(true);
        }
    }

    /**
     * Unlike the other requests there is no subscribeOn, so the upload runs where
     * api.uploadAvatar's observable schedules it, or else on the subscribing thread.
     */
    public void uploadAvatar(File file, final ProfileCallback callback) {

        api.uploadAvatar(file).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberInfoBean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onResult(false, e);
                    }

                    @Override
                    public void onNext(MemberInfoBean memberInfo) {
                        onAvatarUploaded(memberInfo);
                    }

                    private void onAvatarUploaded(MemberInfoBean memberInfo) {

                        // The member info is replaced only when both the helper and the result are
                        // non-null, yet every onNext reports success.
                        if (CacheConfig.getAccountHelper() != null && memberInfo != null) {
                            CacheConfig.getAccountHelper().setMemberInfo(memberInfo);
                        }

                        callback.onResult(true, null);
                    }
                });

    }
}
