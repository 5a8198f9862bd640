/*
 * Decides whether an action of a given request type may go ahead, based on login state, phone
 * binding and two static type lists. applyGrayConfig fills the lists from server config, and
 * checkPhoneBindWithRequest reads them. A true result means the caller may proceed. False means
 * the user was sent to login, shown a bind prompt or shown the certify fragment instead. The lists
 * are static, so every caller shares one configuration, and the check runs on every request type.
 */
package cn.galbelor.zuiyouLite.ui.auth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.GrayConfigBean;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.login.VerifyIdentificationActivity;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;

import java.util.Vector;

/**
 * 检查用户是否绑定了手机等认证相关
 */
public class CertifyChecker {

    /**
     * Request types that open the certify fragment for unbound users, looked up by isCertifyType.
     */
    private static Vector<Integer> certifyTypes = new Vector<>(20);
    /**
     * Request types that block unbound users with the bind prompt; applyGrayConfig sets them.
     */
    private static Vector<Integer> forceBindTypes = new Vector<>(20);

    public static boolean checkPhoneBind(FragmentActivity activity, String referer, int requestType) {
        // Passes -1 as the request id.
        return checkPhoneBindWithRequest(activity, referer, requestType, -1);
    }


    @SuppressWarnings("RedundantIfStatement")
    public static boolean checkPhoneBindWithRequest(FragmentActivity activity, String referer, int requestType, int requestId) {
        if (activity == null) return false;

        // This type skips every check, even for guests.
        if (requestType == -999) {
            return true;
        }

        // Guests are sent to login with the referer, type and id, and the action is refused.
        if (AccountManager.getInstance().isGuest()) {
            ActivityLogin.start(activity, referer, requestType, requestId);
            ToastUtil.show("");
            return false;
        }

        // Bound users pass here, so neither list ever affects them.
        if (AccountManager.getInstance().getMemberInfo().hasPhoneBind()) {
            return true;
        }

        // Forced types show the reminder dialog and refuse the action.
        if (forceBindTypes.contains(requestType)) {
            showBindDialog(activity, -1, true);
            return false;
        }

        SharedPreferences sp = CacheConfig.getCommonPrefs();
        // The certify fragment opens at most once: opening it writes 16800 to kCertifyCounter,
        // after which certify types pass. For example, the first certify-type call opens the
        // fragment and returns false, and the next one returns true. When the activity is
        // finishing, nothing is opened or written, but the call still returns false.
        if (16800 != sp.getInt("kCertifyCounter", -1)
                && isCertifyType(requestType)) {
            //从配置取到需要认证的类型
            if (!activity.isFinishing()) {
                CertifyFragment.open(activity.getSupportFragmentManager());
                sp.edit().putInt("kCertifyCounter", 16800).apply();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 需要绑定认证
     * */
    public static boolean needsPhoneBind() {
        // True only when type 60 is a certify type and the member has no bound phone; login state
        // is not checked.
        if (isCertifyType(60)) {
            if (!AccountManager.getInstance().getMemberInfo().hasPhoneBind()) {
                return true;
            }
        }
        return false;
    }

    public static void showBindDialog(final Activity activity, int scene, boolean remind) {
        // With remind, a confirm dialog's confirm button opens verification and its cancel button
        // only closes it; otherwise verification opens directly.
        if (remind) {
            new ConfirmDialog.ConfirmDialogBuilder(activity)
                    .setMessage("根据国家法律法规，你需要绑定手机号才可以正常发表内容")
                    .setConfirmButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VerifyIdentificationActivity.open(activity);
                        }
                    }).setCancelButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        } else {
            VerifyIdentificationActivity.open(activity);
        }
    }

    private static boolean isCertifyType(int type) {
        return certifyTypes.contains(type);
    }

    public static void applyGrayConfig(GrayConfigBean config) {
        // Both lists are cleared first, so each call replaces the previous config instead of
        // adding to it.
        certifyTypes.clear();
        forceBindTypes.clear();
        // Types 4, 1 and 6 become forced only when both flags equal 1.
        if (config.ab_smz_heavy_enable == 1 && config.ab_smz_heavy_force == 1) {
            forceBindTypes.add(4);
            forceBindTypes.add(1);
            forceBindTypes.add(6);
        }
    }
}
