/*
 * Builds the settings screen. It binds the views, shows stored values for the switches and the
 * cache size, and routes taps to toggles, web pages, other settings screens, logout, cache
 * cleaning and a one-way account upgrade. Views come from both findViewById and ButterKnife
 * bindings. A tap reaches either the switch on view ids in onClick or an @OnClick method. The
 * cache size is computed on an IO thread, and its result sets cacheCalculated, which must be true
 * before clearing is allowed. Logout and the upgrade both wait for a server reply, and they change
 * local state and close the screen only on success.
 */
package cn.galbelor.zuiyouLite.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melsania.jsbridge.JsBridgeParams;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.Account;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.api.user.UserService;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.cache.CacheCleanTask;
import cn.galbelor.zuiyouLite.common.AutoPlayManager;
import cn.galbelor.zuiyouLite.common.cache.CacheCleaner;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.cache.ConfigManager;
import cn.galbelor.zuiyouLite.common.cache.VersionUpdater;
import cn.galbelor.zuiyouLite.common.memory.CommonEventRegistrar;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.push.PushClientIdManager;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.login.InputPhoneNumberActivity;
import cn.galbelor.zuiyouLite.ui.setting.protect.YouthProtectionCodeActivity;
import cn.galbelor.zuiyouLite.ui.setting.protect.YouthProtectionHelper;
import cn.galbelor.zuiyouLite.ui.user.block.ActivityBlockTopicList;
import cn.galbelor.zuiyouLite.ui.user.block.ActivityBlockUserList;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;
import cn.galbelor.zuiyouLite.widget.popup.ProgressHud;

import com.alibaba.fastjson.JSONObject;
import com.solvevio.components.log.Logger;

import java.util.Locale;

import rx.functions.Func1;
import rx.Observable;
import rx.Observer;

public class SettingActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    private TextView logoutView;
    private RelativeLayout checkUpdateLayout;

    private TextView versionView, clearCacheView, cacheView, userRulesView, privacyRulesView;
    private SharedPreferences preferences;

    private Boolean cacheCalculated = false;

    @BindView(R.id.auto_play_switch)
    ImageView playSwitch;

    @BindView(R.id.auto_refresh_switch)
    ImageView refreshSwitch;

    @BindView(R.id.ivNew)
    ImageView ivNew;

    @BindView(R.id.net_play_switch)
    ImageView netPlay;

    @BindView(R.id.ll_account)
    View accountSetting;

    @BindView(R.id.push_setting)
    View push_setting;

    @BindView(R.id.updatePointVersion)
    TextView updatePointVersion;

    /**
     * A requestCode of zero or more needs context to be an Activity, because it is cast for
     * startActivityForResult. A value such as -1 falls back to a plain startActivity.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, SettingActivity.class);
        if (requestCode >= 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Binding must follow setContentView so that the @BindView fields find their views. Those
        // fields are used from here on, starting with ivNew below.
        ButterKnife.bind(this);

        // Force simplified Chinese resources for this screen
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        config.locale = Locale.SIMPLIFIED_CHINESE;
        res.updateConfiguration(config, res.getDisplayMetrics());
        preferences = CacheConfig.getCommonPrefs();

        // Compute the cache size off the main thread, then show it
        Observable.just(true).map(new Func1<Boolean, Long>() {
            @Override
            public Long call(Boolean aBoolean) {
                return CacheCleaner.calculateCacheSize();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                // This runs on the main thread as a posted message, so it cannot arrive before
                // onCreate returns and cacheView has been assigned. A size of 0 leaves the label
                // empty. A positive size is shown in a formatted, readable form.
                long cacheSize = (long) o;
                String sizeText = "";
                if (cacheSize > 0) {
                    sizeText = Formatter.formatFileSize(SettingActivity.this, cacheSize);
                }
                cacheView.setText(sizeText);
                // Only after this point can onClick reach clearCache.
                cacheCalculated = true;
            }
        });

        logoutView = (TextView) findViewById(R.id.tvLogout);
        checkUpdateLayout = (RelativeLayout) findViewById(R.id.relaCheckUpdate);


        versionView = (TextView) findViewById(R.id.tvVersion);
        versionView.setText("1.6.8");
        clearCacheView = (TextView) findViewById(R.id.tvClearCache);
        cacheView = (TextView) findViewById(R.id.tvCache);
        userRulesView = (TextView) findViewById(R.id.tvUserRules);
        privacyRulesView = (TextView) findViewById(R.id.tvRightOfPrivacyRules);

        // The new-version dot shows whether the updater already knows of an update.
        ivNew.setVisibility(VersionUpdater.getInstance().hasUpdate() ? View.VISIBLE : View.GONE);
        logoutView.setOnClickListener(this);
        // For a guest, the logout entry is hidden.
        updateLogoutVisibility(CacheConfig.getAccountHelper().isGuest());
        checkUpdateLayout.setOnClickListener(this);
        clearCacheView.setOnClickListener(this);
        findViewById(R.id.tvAbout).setOnClickListener(this);
        userRulesView.setOnClickListener(this);
        privacyRulesView.setOnClickListener(this);

        // Each switch's selected state matches the stored setting, and the toggle methods below
        // flip both together.
        playSwitch.setSelected(AutoPlayManager.getInstance().isAutoPlayOnWifi());
        playSwitch.setOnClickListener(this);
        netPlay.setSelected(AutoPlayManager.getInstance().isAutoPlayOnMobile());
        netPlay.setOnClickListener(this);

        // A missing key counts as on. toggleAutoRefresh uses the same default, so the two agree.
        refreshSwitch.setSelected(CacheConfig.getCommonPrefs().getBoolean("key_auto_refresh_recommend", true));
        refreshSwitch.setOnClickListener(this);

        Account account = CacheConfig.getAccountHelper();
        // The account row appears only for a non-guest account that has account settings enabled.
        if (CacheConfig.getAccountHelper() != null &&
                !account.isGuest() &&
                account.isAccountSettingEnabled()) {
            accountSetting.setVisibility(View.VISIBLE);
        } else {
            accountSetting.setVisibility(View.GONE);
        }

        // The upgrade link is hidden if the account already has the point version, or if the
        // config does not call for removing points. Otherwise the link is shown underlined.
        if (AccountManager.getInstance().hasPointVersion() || !ConfigManager.getInstance().shouldRemovePoint()) {
            updatePointVersion.setVisibility(View.GONE);
        } else {
            updatePointVersion.setVisibility(View.VISIBLE);
            updatePointVersion.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // On any change the listener unregisters itself from the preferences that reported it, so
        // one registration hears at most one change.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.auto_play_switch:
                toggleAutoPlay();
                break;
            case R.id.relaCheckUpdate:
                checkUpdate();
                break;
            case R.id.tvLogout:
                logout();
                break;
            case R.id.tvClearCache:
                // Taps made before the size calculation has delivered its result do nothing.
                if (cacheCalculated) {
                    clearCache();
                }
                break;
            case R.id.tvAbout:
                SettingAboutActivity.start(SettingActivity.this);
                break;
            case R.id.tvUserRules:
                WebActivity.open(this, JsBridgeParams.create(null, ApiUrls.resolve("https://$$/pp/help/user")));
                break;
            case R.id.tvRightOfPrivacyRules:
                WebActivity.open(this, JsBridgeParams.create(null, ApiUrls.resolve("https://$$/pp/help/private")));
                break;
            case R.id.net_play_switch:
                toggleNetPlay();
                break;
            case R.id.auto_refresh_switch:
                toggleAutoRefresh();
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.ivBack)
    public void back() {
        onBackPressed();
    }

    @OnClick(R.id.flmemberBlock)
    public void memberBlock() {
        ActivityBlockUserList.start(this);
    }

    @OnClick(R.id.flBlock)
    public void flBlock() {
        ActivityBlockTopicList.start(this);
    }

    @OnClick(R.id.tvAgreement)
    public void openAgreement() {
        // Unlike the links in onClick, these pages are opened with an explicit title.
        WebActivity.open(this, JsBridgeParams.create("皮皮社区公约", ApiUrls.resolve("https://$$/pp/help/appointment")));
    }

    @OnClick(R.id.tvManagement)
    public void openManagement() {
        WebActivity.open(this, JsBridgeParams.create("皮皮社区管理规范", ApiUrls.resolve("https://$$/pp/help/rule")));
    }

    @OnClick(R.id.tvApplyKol)
    public void openApplyKol() {
        WebActivity.open(this, JsBridgeParams.create("官方认证", ApiUrls.resolve("https://$$/pp/kol/entry")));
    }

    @OnClick(R.id.tv_diagnose)
    public void gotoDiagnose() {
        DiagnoseActivity.start(this);
    }

    @OnClick(R.id.tv_account)
    public void gotoSetPassword() {
        InputPhoneNumberActivity.start(this, 103, "setpwd");
    }

    @OnClick(R.id.push_setting)
    public void onPushSetting() {
        SettingPushActivity.start(this);
    }

    @OnClick(R.id.updatePointVersion)
    public void onUpdatePointVersion() {
        // Confirming fires the request. Only when the server accepts it is the local flag marked,
        // success shown and the screen finished.
        new ConfirmDialog.ConfirmDialogBuilder(this)
                .setMessage("确定升级到有鲲版本？升级后不可撤销")
                .setCancelButton("取消", null)
                .setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The local mark is made only after the request succeeds. A failure is
                        // logged and reported, and the flag stays unset.
                        RetrofitClient.createServiceProxy(UserService.class)
                                .sendSettingPoint(new JSONObject())
                                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Object>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Logger.e("PushManager", "receive callback failed! " + e);
                                        ToastUtil.show("升级失败，请稍后重试");
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        ConfigManager.getInstance().markLocalRemovePoint();
                                        ToastUtil.show("升级成功");
                                        finish();
                                    }
                                });
                    }
                })
                .show();
    }

    private void checkUpdate() {
        VersionUpdater.getInstance().showUpdateDialog(SettingActivity.this, true);
    }

    private void logout() {
        // When youth protection is on, logout is sent to the code screen with request code 7, and
        // no confirm dialog is shown.
        if (YouthProtectionHelper.isProtectionEnabled()) {
            YouthProtectionCodeActivity.start(SettingActivity.this, 7);
            return;
        }
        String title = "提示";
        String message = "确定退出" + getResources().getString(R.string.app_name) + "？";
        new ConfirmDialog.ConfirmDialogBuilder(this, title, message)
                .setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress HUD stays up until registerGuest answers, and it is
                        // dismissed on both outcomes.
                        ProgressHud.showWithMessage(SettingActivity.this, "退出登录中...");
                        // The push binding for the current client id is dropped before the guest
                        // account is requested.
                        PushClientIdManager.unbindClientId2(PushClientIdManager.getClientId());
                        CacheConfig.getAccountManager().registerGuest(new AccountManager.RegisterCallback() {
                            @Override
                            public void onResult(boolean success, Throwable error) {
                                ProgressHud.dismiss(SettingActivity.this);
                                // Local state changes only on success, in this order: hide logout,
                                // update the login state, clear account data, log out, then close.
                                // On failure a toast asks the user to retry.
                                if (success) {
                                    updateLogoutVisibility(true);
                                    CacheConfig.getAccountHelper().updateLoginState(true, false);
                                    CacheConfig.getAccountHelper().clearAccountData();
                                    CacheConfig.getAccountManager().logout();
                                    ToastUtil.show("已退出登录");
                                    finish();
                                } else {
                                    ToastUtil.show("退出失败，请稍后重试");
                                }
                            }
                        });
                    }
                })
                .setCancelButton("取消", null)
                .show();
    }

    private void clearCache() {
        ProgressHud.show(this);
        // The task cleans the directories from CacheCleaner.getCacheDirs(). Its finish listener
        // sets the size label to empty and does not compute the size again.
        CacheCleanTask task = new CacheCleanTask(CacheCleaner.getCacheDirs(), 0L);
        task.setOnFinishListener(new CacheCleanTask.OnFinishListener() {
            @Override
            public void onFinish() {
                ProgressHud.dismiss(SettingActivity.this);
                ToastUtil.show("缓存清除成功");
                cacheView.setText("");
                CommonEventRegistrar.resetEvents(BaseApplication.getAppContext());
            }
        });
        // The thread-pool executor lets this task run alongside other AsyncTasks, instead of
        // waiting behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateLogoutVisibility(boolean loggedOut) {
        // Returns without doing anything if the logout view has not been looked up yet.
        if (logoutView == null) {
            return;
        }
        logoutView.setVisibility(loggedOut ? View.GONE : View.VISIBLE);
    }

    private void toggleAutoPlay() {
        // Each toggle reads the stored value, flips the view, then stores the opposite. For
        // example, Wi-Fi autoplay set to true becomes a deselected switch and a stored false.
        boolean on = AutoPlayManager.getInstance().isAutoPlayOnWifi();
        playSwitch.setSelected(!on);
        AutoPlayManager.getInstance().setAutoPlayOnWifi(!on);
    }

    private void toggleNetPlay() {
        boolean on = AutoPlayManager.getInstance().isAutoPlayOnMobile();
        netPlay.setSelected(!on);
        AutoPlayManager.getInstance().setAutoPlayOnMobile(!on);
    }

    private void toggleAutoRefresh() {
        // With no key stored this reads true, so the first tap stores false.
        boolean on = CacheConfig.getCommonPrefs().getBoolean("key_auto_refresh_recommend", true);
        refreshSwitch.setSelected(!on);
        CacheConfig.getCommonPrefs().edit().putBoolean("key_auto_refresh_recommend", !on).apply();
    }
}
