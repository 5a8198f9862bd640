/*
 * Runs the login screen, which offers three ways in: phone number plus SMS code, phone number plus
 * password, and two social login buttons. The loginMode field decides which layout
 * updateModeLayout shows and what onMainButtonClick does. The text watchers keep the two phone
 * fields in step and set the main button's text and enabled state. Requesting a code starts a
 * 60-second countdown, which countdownHandler drives with messages whose what is 1. Each change to
 * the typed code goes to verifyCode, which checks it locally against the returned hash before
 * logging in. Code and password logins both pass through saveLoginAndSettings, which stores the
 * account, fetches push settings and finishes with RESULT_OK.
 */
package cn.galbelor.zuiyouLite.ui.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.melsania.jsbridge.JsBridgeParams;
import cn.galbelor.base.util.StringHashUtils;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.R.id;
import cn.galbelor.zuiyouLite.account.Account;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.account.share.SocialLogin.LoginCallback;
import cn.galbelor.zuiyouLite.account.share.SocialLogin.LoginListener;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.api.account.AccountApi;
import cn.galbelor.zuiyouLite.api.user.SettingJson;
import cn.galbelor.zuiyouLite.api.user.UserSettingApi;
import cn.galbelor.zuiyouLite.push.PushManager2;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.cache.ConfigManager;
import cn.galbelor.zuiyouLite.common.network.custom.exception.ClientErrorException;
import cn.galbelor.zuiyouLite.json.account.UserAccountBasicJson;
import cn.galbelor.zuiyouLite.json.account.VerifyJson;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.error.NetErrorHandler;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.swipeback.helper.SwipeBarHelper;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;
import cn.galbelor.zuiyouLite.widget.TipsDialog;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;
import cn.galbelor.zuiyouLite.widget.popup.ProgressHud;

import skin.base.res.core.SkinManager;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class ActivityLogin extends BaseActivity implements LoginCallback, LoginListener {
    /**
     * LOGIN_BY_NONE is the phone-entry state, where the main button requests an SMS code.
     * LOGIN_BY_CODE shows the code input after a code was sent. LOGIN_BY_PASSWORD shows the
     * phone-and-password form.
     */
    private static final int LOGIN_BY_NONE = 0x00;
    private static final int LOGIN_BY_CODE = 0x01;
    private static final int LOGIN_BY_PASSWORD = 0x02;

    /**
     * Request code for ActivitySelectRegion. onActivityResult matches it and copies the chosen
     * region into the field of the current mode.
     */
    private static final int REQ_REGION = 0x65;

    @BindView(id.login_header_bar)
    View headerBar;
    @BindView(id.login_main_button)
    TextView mainButton;
    @BindView(id.login_change_way)
    TextView changeWay;
    @BindView(id.login_other_way_layout)
    View otherWay;
    @BindView(id.login_protocol_text)
    TextView protocolText;

    // phone & code
    @BindView(id.login_way_input_phone)
    View inputPhoneLayout;
    @BindView(id.login_way_input_code)
    View inputCodeLayout;
    @BindView(id.login_way_number_region)
    TextView numberRegion;
    @BindView(id.login_way_number_edit)
    EditText numberEdit;
    @BindView(id.login_way_number_clear)
    View numberClear;

    @BindView(id.login_way_code_layout)
    View codeLayout;

    /**
     * Also shows the phone number. toCodeAnim shrinks it and moves it up and left when the code
     * input appears, and backToPhoneAnim reverses that movement.
     */
    @BindView(id.login_way_code_fun)
    TextView funText;
    /**
     * Mirror of numberEdit, written by its text watcher. verifyCode reads the phone number from
     * here.
     */
    @BindView(id.login_way_code_number)
    TextView codeNumber;
    @BindView(id.login_way_code_input)
    CodeInputView codeInputView;
    /**
     * Made visible and shaken by codeWarnShake when the typed code fails the local check or the
     * code login fails. It is hidden again on a new request or when the code is cleared.
     */
    @BindView(id.login_way_code_warn)
    View codeWarn;
    //--

    // password & phone
    @BindView(id.login_way_password)
    View passwordLayout;
    @BindView(id.login_way_password_region)
    TextView passwordRegion;
    @BindView(id.login_way_password_edit)
    EditText passwordNumber;
    @BindView(id.login_way_password_word)
    EditText passwordWord;
    @BindView(id.login_way_password_clear)
    View passwordClear;
    //--

    private Handler countdownHandler;
    /**
     * Seconds left before a new code may be requested. Each request sets it to 60, each handler
     * tick lowers it by one, and 0 means no countdown is running.
     */
    private int countdownSeconds;

    private Drawable blueButtonBg;
    private Drawable greyButtonBg;
    /**
     * Holds one of the LOGIN_BY_* values. It is read by updateModeLayout, onMainButtonClick, the
     * text watchers, the countdown handler and onActivityResult.
     */
    private int loginMode;

    private AnimatorSet toCodeAnim;
    private AnimatorSet backToPhoneAnim;
    private ObjectAnimator codeWarnShake;

    //sms verify
    private String verifyHash;
    private AccountApi smsAccountApi;
    /**
     * Number used for the last code request. While countdownSeconds is above 0, a matching number
     * lets requestVerifyCode reopen the code input without sending another SMS.
     */
    private String lastRequestedPhone;
    /**
     * Cleared by the social login clicks. onResume, when in phone-entry mode, checks it and then
     * sets it back to true, so only one resume is skipped.
     */
    private boolean needFocusNumber;  //是否需要填回焦点

    private Unbinder unbinder;

    /**
     * Passes refer and certifyType as extras on the intent that onCreate hands to
     * LoginTracker.parseIntent. A requestCode of -1 starts without expecting a result; any other
     * value uses startActivityForResult. The login event is reported after the launch in both
     * cases.
     */
    public static void start(Activity activity, String refer, int certifyType, int requestCode) {
        Intent intent = new Intent(activity, ActivityLogin.class);
        intent.putExtra("key_login_refer", refer);
        intent.putExtra("key_certify_type", certifyType);
        if (-1 == requestCode) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
        EventReporter.reportLogin(refer, certifyType);
    }

    /**
     * Unlike the four-argument start, this and startForResult add no refer or certify extras and
     * report no event.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityLogin.class));
    }

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ActivityLogin.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The slide-up entry animation is applied only on Lollipop and newer, and finish plays the
        // matching slide-down exit under the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.slide_bottom_enter, 0);
        }

        setContentView(R.layout.activity_login_t);

        SwipeBarHelper.apply(this);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        // Views must be bound before the header padding and initViews touch any of the annotated
        // fields.
        unbinder = ButterKnife.bind(this);

        // Pads the top of the header by the status bar height, so its content starts below the
        // status bar.
        float statusBarHeight = getResources().getDimension(R.dimen.status_bar_height);
        headerBar.setPadding(0, (int) statusBarHeight, 0, 0);

        LoginTracker.getInstance().parseIntent(getIntent());

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only phone-entry mode refocuses the number field. In code or password mode onResume does
        // nothing, and needFocusNumber keeps its value.
        if (loginMode != LOGIN_BY_NONE) {
            return;
        }
        if (needFocusNumber) {
            // Focus and the soft keyboard are scheduled 100 ms later on the main thread. The null
            // check covers views unbound in the meantime.
            AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                @Override
                public void call() {
                    if (numberEdit != null) {
                        numberEdit.setFocusable(true);
                        numberEdit.requestFocus();
                        KeyboardUtils.showSoftInput(numberEdit, ActivityLogin.this);
                    }
                }
            }, 100, TimeUnit.MILLISECONDS);
        }
        // Re-arms the refocus for the next resume after it has been checked once.
        needFocusNumber = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }

        // Releases the social login store if one was created, as onLoginFinished also does.
        if (CacheConfig.userStore != null) {
            CacheConfig.userStore.release();
        }

        // Removes pending ticks and nulls the handler, so a tick still being handled returns
        // instead of scheduling another one.
        if (countdownHandler != null) {
            countdownHandler.removeMessages(1);
            countdownHandler = null;
        }

        if (codeInputView != null) {
            codeInputView.reset();
        }

        countdownSeconds = 60;
    }

    @Override
    public void finish() {
        // Every exit, including finishWithResult and the back dialog's cancel button, goes through
        // here, so the slide-down exit always matches the entry animation.
        super.finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(0, R.anim.slide_bottom_exit);
        }
    }

    @OnClick({id.login_close, id.login_way_qq, id.login_way_wechat, id.login_main_button
            , id.login_change_way,
            id.login_way_number_clear, id.login_way_number_region, id.login_way_password_clear, id.login_way_password_region
            , id.login_way_code_layout,
            id.login_way_password_forget})
    public void onEvent(View view) {
        switch (view.getId()) {
            case id.login_way_qq:
                // Stops the following onResume from refocusing the number field and raising the
                // keyboard while the social login runs.
                needFocusNumber = false;
                LoginTracker.getInstance().onQQClick();
                // This activity is passed as both callback and listener, so progress and results
                // come back through onLoginBegin, onLoginFinished and onLoginSucceeded.
                CacheConfig.getUserStore().login(this, 1, this, this);
                break;
            case id.login_way_wechat:
                needFocusNumber = false;
                LoginTracker.getInstance().onWechatClick();
                CacheConfig.getUserStore().login(this, 2, this, this);
                break;
            case id.login_change_way:
                // Switches between phone-entry and password modes and rebuilds the button from the
                // target mode's fields. For example, switching to password with an empty password
                // field gives a disabled 登录 button. In code mode the link is hidden, so it cannot
                // be clicked there.
                if (loginMode == LOGIN_BY_PASSWORD) {
                    loginMode = LOGIN_BY_NONE;
                    setMainButton("获取验证码", !TextUtils.isEmpty(numberEdit.getText()));
                } else if (loginMode == LOGIN_BY_NONE) {
                    loginMode = LOGIN_BY_PASSWORD;
                    setMainButton("登录", TextUtils.isEmpty(passwordWord.getText()) || TextUtils.isEmpty(passwordNumber.getText()) ? false : true);
                }
                updateModeLayout();
                break;
            case id.login_close:
                onBackPressed();
                break;
            case id.login_way_password_clear:
                passwordNumber.setText("");
                break;
            case id.login_way_password_region:
            case id.login_way_number_region:
                ActivitySelectRegion.start(this, REQ_REGION);
                break;
            case id.login_way_number_clear:
                numberEdit.setText("");
                break;
            case id.login_main_button:
                onMainButtonClick();
                break;
            case id.login_way_code_layout:
                // Plays the reverse animation, and its end listener switches back to LOGIN_BY_NONE
                // and re-lays out the screen.
                backToPhoneAnim.start();
                break;
            case id.login_way_password_forget:
                GetAccountTipsFragment.show(getSupportFragmentManager());
                LoginTracker.getInstance().onForgetPasswordClick();
                break;
        }
    }

    @Override
    public void onLoginBegin() {
        KeyboardUtils.hideSoftInput(this);
        ProgressHud.show(this);
    }

    @Override
    public void onLoginFinished(int loginWay, final boolean success, int mid, final String errCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressHud.dismiss(ActivityLogin.this);
                // The social login store is released whether the login succeeded or failed.
                CacheConfig.getUserStore().release();
                if (success) {
                    CacheConfig.getAccountHelper().refresh(false, false);
                    PushManager2.getInstance().onLogin();
                    // When identity verification is enabled and the member has no bound phone, the
                    // bind dialog opens with request 702. finishWithResult still runs right after
                    // it.
                    if (ConfigManager.getInstance().isVerifyIdentificationEnabled() && !AccountManager.getInstance().getMemberInfo().hasPhoneBind()) {
                        CertifyChecker.showBindDialog(ActivityLogin.this, 702, false);
                    }
                    finishWithResult();
                } else {
                    // On failure, errCode itself becomes the toast text and the screen stays open.
                    ToastUtil.show(errCode);
                }
            }
        });
    }

    @Override
    public void onLoginSucceeded(int type) {
        ProgressHud.dismiss(this);
        CacheConfig.getAccountHelper().refresh(false, false);
        PushManager2.getInstance().onLogin();
        if (ConfigManager.getInstance().isVerifyIdentificationEnabled() && !AccountManager.getInstance().getMemberInfo().hasPhoneBind()) {
            CertifyChecker.showBindDialog(this, 702, false);
        }
        finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and null data are ignored for every request code.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQ_REGION) {
                final String regionCode = data.getStringExtra("kRegionCode");
                if (TextUtils.isEmpty(regionCode)) return;

                // The region goes only to the field of the current mode; in LOGIN_BY_CODE it is
                // dropped.
                if (loginMode == LOGIN_BY_NONE) {
                    numberRegion.setText(regionCode);
                } else if (loginMode == LOGIN_BY_PASSWORD) {
                    passwordRegion.setText(regionCode);
                }
            } else if (requestCode == 702) {
                finishWithResult();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Neither back nor the close button finishes directly. Only the dialog's cancel button
        // calls finish, and the confirm button just dismisses the dialog and keeps the login open.
        new ConfirmDialog.ConfirmDialogBuilder(this, "提示", "真的不登录吗？只差一步，更多惊喜等着你")
                .setCancelButton("真没兴趣", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setConfirmButton("好，试试看", null)
                .show();
    }

    //---------------------------------------
    //  initialization
    //---------------------------------------
    private void initViews() {
        // initState must come before the watchers are bound, because it sets loginMode and the
        // button drawables they use through setMainButton. updateModeLayout then shows the
        // phone-entry layout.
        initAnimations();
        initState();
        bindTextWatchers();
        initProtocolText();

        updateModeLayout();
    }

    private void initAnimations() {
        // The forward animation moves funText 76 dp left and 36 dp up, scales it to 0.63 and fades
        // it to half opacity, all in 200 ms. backToPhoneAnim uses the same values in reverse.
        ObjectAnimator phoneXAnim = ObjectAnimator.ofFloat(funText, "translationX", 0, -DimenUtil.dpToPx(76));
        ObjectAnimator phoneYAnim = ObjectAnimator.ofFloat(funText, "translationY", 0, -DimenUtil.dpToPx(36));
        ObjectAnimator phoneScaleXAnim = ObjectAnimator.ofFloat(funText, "scaleX", 1f, 0.63f);
        ObjectAnimator phoneScaleYAnim = ObjectAnimator.ofFloat(funText, "scaleY", 1f, 0.63f);
        ObjectAnimator phoneAlphaAnim = ObjectAnimator.ofFloat(funText, "alpha", 1f, 0.5f);
        toCodeAnim = new AnimatorSet();
        toCodeAnim.playTogether(phoneXAnim, phoneYAnim, phoneAlphaAnim, phoneScaleXAnim, phoneScaleYAnim);
        toCodeAnim.setDuration(200);
        toCodeAnim.setInterpolator(new LinearInterpolator());
        toCodeAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The null checks guard against the animation ending after the views were unbound.
                if (funText != null) {
                    funText.setVisibility(View.GONE);
                }
                if (codeLayout != null) {
                    codeLayout.setVisibility(View.VISIBLE);
                }
                if (codeInputView != null) {
                    codeInputView.updateCursor(0);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // funText stays visible and codeLayout stays hidden while the number is moving,
                // and the end listener swaps them.
                if (funText != null) {
                    funText.setVisibility(View.VISIBLE);
                }
                if (codeLayout != null) {
                    codeLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        ObjectAnimator codeXAnim = ObjectAnimator.ofFloat(funText, "translationX", -DimenUtil.dpToPx(76), 0);
        ObjectAnimator codeYAnim = ObjectAnimator.ofFloat(funText, "translationY", -DimenUtil.dpToPx(36), 0);
        ObjectAnimator codeScaleXAnim = ObjectAnimator.ofFloat(funText, "scaleX", 0.63f, 1f);
        ObjectAnimator codeScaleYAnim = ObjectAnimator.ofFloat(funText, "scaleY", 0.63f, 1f);
        ObjectAnimator codeAlphaAnim = ObjectAnimator.ofFloat(funText, "alpha", 0.5f, 1f);
        backToPhoneAnim = new AnimatorSet();
        backToPhoneAnim.playTogether(codeXAnim, codeYAnim, codeAlphaAnim, codeScaleXAnim, codeScaleYAnim);
        backToPhoneAnim.setDuration(200);
        backToPhoneAnim.setInterpolator(new LinearInterpolator());
        backToPhoneAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Returning to phone entry enables the 获取验证码 button without looking at the number
                // field.
                loginMode = LOGIN_BY_NONE;
                setMainButton("获取验证码", true);
                updateModeLayout();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (funText != null) {
                    funText.setVisibility(View.VISIBLE);
                }
                if (codeLayout != null) {
                    codeLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Shakes codeWarn 16 px left and right twice within 600 ms and ends where it started.
        codeWarnShake = ObjectAnimator.ofFloat(codeWarn, "translationX", 0, -16, 16, -16, 16, 0);
        codeWarnShake.setInterpolator(new LinearInterpolator());
        codeWarnShake.setDuration(600);
    }

    @SuppressLint("HandlerLeak")
    private void initState() {
        needFocusNumber = true;
        loginMode = LOGIN_BY_NONE;
        blueButtonBg = SkinManager.getInstance().getDrawable(R.drawable.bg_login_blue);
        greyButtonBg = SkinManager.getInstance().getDrawable(R.drawable.bg_login_grey);

        // Each message with what 1 redraws the button (only in code mode), then schedules the next
        // tick one second later and counts down. Starting from 60, the button shows 60s, 59s, and
        // so on down to 1s. The tick that finds 0 shows an enabled 获取验证码 and sends nothing
        // further.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (null != msg && msg.what == 1) {
                    if (loginMode == LOGIN_BY_CODE) {
                        setMainButton(countdownSeconds <= 0 ? "获取验证码" : "重新发送（" + countdownSeconds + "s）", countdownSeconds <= 0);
                    }
                    // onDestroy sets this field to null, so a tick handled afterwards stops here
                    // without rescheduling.
                    if (null == countdownHandler) {
                        return;
                    }
                    if (countdownSeconds > 0) {
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                        countdownSeconds--;
                    } else {
                        countdownHandler.removeMessages(1);
                    }
                }
            }
        };

        smsAccountApi = new AccountApi();
        // Empty means no code has been requested yet.
        lastRequestedPhone = "";

        // Zero means no countdown is running, so the first tap always goes to the server.
        countdownSeconds = 0;
    }

    private void bindTextWatchers() {
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // In phone-entry mode the number is copied into the password form's phone field,
                // so switching to password login keeps it. passwordNumber's watcher copies back
                // only in password mode, which keeps the two watchers from triggering each other.
                numberClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                if (loginMode == LOGIN_BY_NONE) {
                    passwordNumber.setText(s);
                    passwordNumber.setSelection(s.length());
                }

                // Outside phone-entry mode, the button reflects password login and needs both the
                // phone and the password to be non-empty.
                if (loginMode == LOGIN_BY_NONE) {
                    setMainButton("获取验证码", s.length() > 0);
                } else {
                    if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(passwordWord.getText())) {
                        setMainButton("登录", true);
                    } else {
                        setMainButton("登录", false);
                    }
                }

                // codeNumber and funText always mirror the number, whatever the mode.
                codeNumber.setText(s);

                funText.setText(s);
            }
        });

        passwordNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);

                // Copies back only in password mode, the other half of the one-way rule in
                // numberEdit's watcher.
                if (loginMode == LOGIN_BY_PASSWORD) {
                    numberEdit.setText(s);
                    numberEdit.setSelection(s.length());
                }

                if (loginMode == LOGIN_BY_NONE) {
                    setMainButton("获取验证码", s.length() > 0);
                } else {
                    if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(passwordWord.getText())) {
                        setMainButton("登录", true);
                    } else {
                        setMainButton("登录", false);
                    }
                }
            }
        });

        passwordWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sets the 登录 button in any mode. The password field is visible only in password
                // mode.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(passwordNumber.getText())) {
                    setMainButton("登录", true);
                } else {
                    setMainButton("登录", false);
                }
            }
        });

        // Every change of the code goes to verifyCode, which returns early while the code is empty
        // or no hash is stored.
        codeInputView.setVerifyCodeListener(new CodeInputView.VerifyCodeListener() {
            @Override
            public void onCodeChanged(String code) {
                verifyCode(code);
            }
        });
    }

    /**
     * Character ranges 9 to 13 and 16 to 20 of the sentence are made clickable, and each opens a
     * help page in WebActivity. Changing the wording requires recomputing both ranges.
     */
    private void initProtocolText() {
        SpannableString spannableString = new SpannableString("登录即代表你同意《用户协议》和《隐私协议》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = ApiUrls.resolve("https://$$/pp/help/user");
                WebActivity.open(ActivityLogin.this, JsBridgeParams.create(null, url));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link color is read from SkinManager each time the span is drawn, with an
                // underline and no shadow.
                ds.setColor(SkinManager.getInstance().getColor(R.color.login_activity_ds_color));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }
        }, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = ApiUrls.resolve("https://$$/pp/help/private");
                WebActivity.open(ActivityLogin.this, JsBridgeParams.create(null, url));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(SkinManager.getInstance().getColor(R.color.login_activity_ds_color));
                ds.clearShadowLayer();
            }
        }, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        protocolText.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only the LOGIN_BY_CODE branch null-checks its views and starts toCodeAnim. The other two
     * branches report a mode-shown event to LoginTracker on every call.
     */
    private void updateModeLayout() {
        switch (loginMode) {
            case LOGIN_BY_CODE:
                if (inputCodeLayout != null) {
                    inputCodeLayout.setVisibility(View.VISIBLE);
                }
                if (inputPhoneLayout != null) {
                    inputPhoneLayout.setVisibility(View.GONE);
                }
                if (passwordLayout != null) {
                    passwordLayout.setVisibility(View.GONE);
                }
                if (otherWay != null) {
                    otherWay.setVisibility(View.GONE);
                }
                if (protocolText != null) {
                    protocolText.setVisibility(View.VISIBLE);
                }
                if (changeWay != null) {
                    changeWay.setVisibility(View.GONE);
                }
                // toCodeAnim hides codeLayout when it starts and shows it when it ends.
                if (toCodeAnim != null) {
                    toCodeAnim.start();
                }
                break;
            case LOGIN_BY_NONE:
                LoginTracker.getInstance().onPhoneModeShow();
                inputPhoneLayout.setVisibility(View.VISIBLE);
                inputCodeLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);

                otherWay.setVisibility(View.VISIBLE);
                protocolText.setVisibility(View.GONE);
                changeWay.setVisibility(View.VISIBLE);
                changeWay.setText("密码登录 >");

                break;
            case LOGIN_BY_PASSWORD:
                LoginTracker.getInstance().onPasswordModeShow();
                passwordLayout.setVisibility(View.VISIBLE);
                inputPhoneLayout.setVisibility(View.GONE);
                inputCodeLayout.setVisibility(View.GONE);

                otherWay.setVisibility(View.VISIBLE);
                protocolText.setVisibility(View.VISIBLE);
                changeWay.setVisibility(View.VISIBLE);
                changeWay.setText("验证码登录 >");

                break;
        }
    }

    /**
     * Keeps the background, text color, enabled flag and text in agreement. It returns quietly
     * when the button is unbound, for example on a countdown tick after onDestroy.
     */
    private void setMainButton(String text, boolean enabled) {
        if (null == mainButton) {
            return;
        }

        mainButton.setBackground(enabled ? blueButtonBg : greyButtonBg);
        mainButton.setTextColor(enabled ? SkinManager.getInstance().getColor(R.color.CW) : SkinManager.getInstance().getColor(R.color.login_activity_ds_color));
        mainButton.setEnabled(enabled);
        mainButton.setText(text);
    }


    //---------------------------------------
    //  action
    //---------------------------------------
    private void onMainButtonClick() {
        // In LOGIN_BY_CODE the button is enabled only after the countdown reaches 0 or a request
        // fails, so a click there means resend.
        switch (loginMode) {
            case LOGIN_BY_NONE:
                LoginTracker.getInstance().onGetCodeClick();
                requestVerifyCode();
                break;
            case LOGIN_BY_CODE:
                resendCode(numberEdit.getText().toString(), numberRegion.getText());
                break;
            case LOGIN_BY_PASSWORD:
                LoginTracker.getInstance().onPasswordLoginClick();
                loginWithPassword();
                break;
        }
    }

    private void requestVerifyCode() {
        final CharSequence region = numberRegion.getText();
        final String phone = numberEdit.getText().toString();
        // The same number with the countdown still running reopens the code input with the
        // remaining seconds and sends no SMS. For example, going back after 20 s and tapping again
        // shows 重新发送（40s）.
        if (phone.equals(lastRequestedPhone) && countdownSeconds > 0) {
            setMainButton("重新发送（" + countdownSeconds + "s）", false);
            loginMode = LOGIN_BY_CODE;
            updateModeLayout();
            return;
        }

        // The countdown restarts at 60 and the number is recorded before validation. Each
        // validation failure below clears lastRequestedPhone again.
        countdownHandler.removeMessages(1);
        countdownSeconds = 60;
        lastRequestedPhone = phone;

        codeInputView.reset();
        codeWarn.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("手机号码不能为空");
            lastRequestedPhone = "";
            return;
        }

        if (!StringHashUtils.isValidPhone(AccountApi.parseRegionCode(region), phone)) {
            ToastUtil.show("手机号码格式错误");
            lastRequestedPhone = "";
            return;
        }

        ProgressHud.show(this);

        // The request runs on the io scheduler and both results arrive on the main thread, where
        // they can touch views.
        smsAccountApi.getVerifyCode(phone, AccountApi.parseRegionCode(region), "login")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VerifyJson>() {
                    @Override
                    public void call(VerifyJson verifyJson) {
                        ProgressHud.dismiss(ActivityLogin.this);
                        // A null response stores the hash "-1" instead of keeping an older hash.
                        verifyHash = verifyJson == null ? "-1" : verifyJson.hash_code;
                        setMainButton("重新发送（" + countdownSeconds + "s）", false);
                        loginMode = LOGIN_BY_CODE;
                        updateModeLayout();
                        if (countdownHandler != null) {
                            // The first tick fires immediately, and each later one follows a
                            // second after the last.
                            countdownHandler.sendEmptyMessageDelayed(1, 0);
                        }
                        if (codeInputView != null) {
                            codeInputView.updateCursor(0);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ProgressHud.dismiss(ActivityLogin.this);
                        ToastUtil.show(throwable == null ? "验证码获取失败" : throwable.getMessage());
                        // Failure stops the countdown and re-enables the button so the user can
                        // request again.
                        resetCountdown();
                    }
                });
    }

    /**
     * Unlike requestVerifyCode, it restarts the countdown before the request is sent, shows no
     * progress dialog and does not change the mode. Success only replaces verifyHash.
     */
    private void resendCode(String phone, final CharSequence region) {
        if (loginMode != LOGIN_BY_CODE) {
            return;
        }

        setMainButton("重新发送（60s）", false);
        countdownHandler.removeMessages(1);
        countdownSeconds = 60;
        countdownHandler.sendEmptyMessageDelayed(1, 0);

        smsAccountApi.getVerifyCode(phone, AccountApi.parseRegionCode(region), "login")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VerifyJson>() {
                    @Override
                    public void call(VerifyJson verifyJson) {
                        verifyHash = verifyJson == null ? "-1" : verifyJson.hash_code;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtil.show(throwable == null ? "验证码获取失败" : throwable.getMessage());
                        resetCountdown();
                    }
                });
    }

    /**
     * Reads all three values from the password form, which in password mode numberEdit mirrors.
     */
    private void loginWithPassword() {
        final String phone = passwordNumber.getText().toString();
        final String password = passwordWord.getText().toString();
        final CharSequence region = passwordRegion.getText();

        // pre check
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("手机号码不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show("密码不能为空");
            return;
        }
        if (!StringHashUtils.isValidPhone(AccountApi.parseRegionCode(region), phone)) {
            ToastUtil.show("手机号码格式错误");
            return;
        }
        if (!StringHashUtils.isValidPassword(password)) {
            // 本地密码检测
            ToastUtil.show("密码格式错误");
            return;
        }

        // password login
        ProgressHud.show(this);
        // The region is converted with AccountApi.parseRegionCode, as in the code path.
        AccountManager.getInstance().loginWithPassword(phone, AccountApi.parseRegionCode(region), password, new AccountManager.AuthCallback() {
            @Override
            public void onSuccess(UserAccountBasicJson data) {
                ProgressHud.dismiss(ActivityLogin.this);
                // The typed password is passed on so that saveLoginAndSettings stores its encoded
                // form.
                saveLoginAndSettings(data, password);
                PushManager2.getInstance().onLogin();
            }

            @Override
            public void onError(Throwable e) {
                ProgressHud.dismiss(ActivityLogin.this);
                // Phone, password and region are passed on so the rebind screen can be prefilled.
                handleLoginError(e, phone, password, region);
            }
        });
    }

    /**
     * Stops the countdown and re-enables the request button. Setting countdownSeconds to 0 also
     * makes the next request send a new SMS, even for the same number.
     */
    private void resetCountdown() {
        setMainButton("获取验证码", true);
        if (countdownHandler != null) {
            countdownHandler.removeMessages(1);
        }
        countdownSeconds = 0;
    }

    private void verifyCode(String code) {
        // An empty code, or no stored hash because no code has been requested, hides the warning
        // and does nothing.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(verifyHash)) {
            codeWarn.setVisibility(View.INVISIBLE);
            return;
        }

        final String phone = codeNumber.getText().toString();
        if (TextUtils.isEmpty(phone)) return;

        // The code is first checked locally against the hash from getVerifyCode and the phone.
        // Only a match calls the server login; otherwise the warning shakes.
        if (CacheConfig.getAccountHelper().checkVerifyCode(verifyHash, phone, code)) {
            ProgressHud.show(this);
            AccountManager.getInstance().loginWithCode(phone, code, AccountApi.parseRegionCode(numberRegion.getText()), new AccountManager.AuthCallback() {
                @Override
                public void onSuccess(UserAccountBasicJson data) {
                    ProgressHud.dismiss(ActivityLogin.this);

                    // Records in the common prefs that this login used SMS.
                    CacheConfig.getCommonPrefs().edit().putInt("kLoginBySMS", 1).apply();

                    saveLoginAndSettings(data, null);

                    CacheConfig.getAccountHelper().refresh(false, false);
                    PushManager2.getInstance().onLogin();
                }

                @Override
                public void onError(Throwable e) {
                    ProgressHud.dismiss(ActivityLogin.this);
                    NetErrorHandler.handleError(ActivityLogin.this, e, true);
                    // A server rejection shows the same shaking warning as a failed local check,
                    // after NetErrorHandler has handled the error.
                    codeWarn.setVisibility(View.VISIBLE);
                    codeWarnShake.start();
                }
            });
        } else {
            codeWarn.setVisibility(View.VISIBLE);
            codeWarnShake.start();
        }
    }

    private void saveLoginAndSettings(UserAccountBasicJson accountJson, String usedPassword) {
        // parse data
        String token = accountJson.token;
        // A missing token or a non-positive mid goes through onLoginFinished as a failure. That
        // toasts the message, releases the user store and leaves the screen open without saving
        // anything.
        if (TextUtils.isEmpty(token)) {
            onLoginFinished(-1, false, 0, "获取token失败");
            return;
        }
        long mid = accountJson.mid;
        if (mid <= 0) {
            onLoginFinished(-1, false, 0, "解析数据失败");
            return;
        }
        int register = accountJson.register;

        // save data
        Account account = CacheConfig.getAccountHelper();
        // The login flag and mid are set before refresh and before any other account field.
        account.setLogin(true);
        account.setMid(mid);
        account.refresh(false, false);

        // Code login passes null, so the password from the response is stored. Password login
        // stores the locally encoded typed password instead.
        if (TextUtils.isEmpty(usedPassword)) {
            account.setPassword(accountJson.pw);
        } else {
            account.setPassword(StringHashUtils.encodePassword(usedPassword));
        }

        // A failure while setting member info is only logged and does not stop the login.
        try {
            account.setMemberInfo(accountJson.memberInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The token is set last, then save persists the account and notifyChanged informs its
        // listeners.
        account.setToken(token);
        account.save();
        account.notifyChanged();

        // get settings
        UserSettingApi settingApi = new UserSettingApi();
        // Push settings are fetched on the io scheduler, and each field equal to 1 turns the
        // matching notification pref on. Errors and results are ignored, and finishing does not
        // wait for the request.
        settingApi.fetchSettingPush()
                .map(new Func1<SettingJson, Boolean>() {
                    @Override
                    public Boolean call(SettingJson entity) {
                        CacheConfig.getCommonPrefs().edit()
                                .putBoolean("key_recommend_notification", entity.good == 1)
                                .putBoolean("key_comment_notification", entity.review == 1)
                                .putBoolean("kChatMsgNotification", entity.msg == 1)
                                .apply();
                        return true;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                    }
                });

        if (register == 1) {
            finishWithResult();
        } else {
            finishWithResult();
        }
    }

    /**
     * Hides the keyboard and returns RESULT_OK with an empty intent to callers that used
     * startForResult, then finishes through the overridden finish.
     */
    private void finishWithResult() {
        KeyboardUtils.hideSoftInput(this);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void handleLoginError(Throwable e, final String phone, final String password, final CharSequence region) {
        // The error message is always toasted first, or a fixed text when the error is null.
        ToastUtil.show(e == null ? "登录失败,请重试" : e.getMessage());
        //目前手机号码与其他用户绑定
        if (e instanceof ClientErrorException && ((ClientErrorException)e).errCode() == -320){
            Bundle bundle = new Bundle();
            bundle.putString("td_title", "此手机号已被使用,请更换手机号");
            bundle.putString("td_content", "亲爱的皮友，当前手机号已被其他账号占用,请更换手机号注册");
            bundle.putString("td_left", "放弃");
            bundle.putString("td_right", "更换手机号");

            TipsDialog tipsDialog = TipsDialog.show(getSupportFragmentManager(), bundle);
            tipsDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens InputPhoneNumberActivity in rebind mode under request 114, with the
                    // entered phone, the password and the parsed region code.
                    Intent intent = new Intent(ActivityLogin.this, InputPhoneNumberActivity.class);
                    intent.putExtra("VerifyCodeType", "rebind");
                    intent.putExtra("kPhone", phone);
                    intent.putExtra("kPass_w", password);
                    intent.putExtra("kRegionCode", AccountApi.parseRegionCode(region));
                    startActivityForResult(intent, 114);
                }
            });
        } else {
            NetErrorHandler.handleError(this, e,true);
        }
    }
}
