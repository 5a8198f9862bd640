/*
 * Reports login-screen actions as button-click events named after the screen's referrer.
 * parseIntent reads the "key_login_refer" extra into shared state, and each onXxx method reports
 * "login_<refer>_<action>". Because the instance is one shared singleton, the referrer stays until
 * the next parseIntent call.
 */
package cn.galbelor.zuiyouLite.ui.login;

import android.content.Intent;
import android.text.TextUtils;

import cn.galbelor.zuiyouLite.report.reporter.EventReporter;

/**
 * Reports what a person does on the login screen, as button clicks named after the screen's
 * referrer (the "key_login_refer" extra).
 */
public class LoginTracker {

    private static final LoginTracker INSTANCE = new LoginTracker();

    /**
     * Defaults to "other" and goes back to "other" when the intent or its extra is missing or
     * empty.
     */
    private String refer = "other";

    public static LoginTracker getInstance() {
        return INSTANCE;
    }

    public void parseIntent(Intent intent) {
        String value = intent == null ? null : intent.getStringExtra("key_login_refer");
        refer = TextUtils.isEmpty(value) ? "other" : value;
    }

    /**
     * With refer "comment", onGetCodeClick reports "login_comment_get_code".
     */
    private void report(String action) {
        EventReporter.reportButtonClick("login_" + refer + "_" + action);
    }

    public void onQQClick() {
        report("qq");
    }

    public void onWechatClick() {
        report("wechat");
    }

    public void onForgetPasswordClick() {
        report("forget_password");
    }

    public void onPhoneModeShow() {
        report("phone_mode");
    }

    public void onPasswordModeShow() {
        report("password_mode");
    }

    public void onGetCodeClick() {
        report("get_code");
    }

    public void onPasswordLoginClick() {
        report("password_login");
    }
}
