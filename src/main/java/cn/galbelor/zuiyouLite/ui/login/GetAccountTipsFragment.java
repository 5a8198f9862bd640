package cn.galbelor.zuiyouLite.ui.login;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/**
 * The tips for a forgotten password: log in with an SMS code, then set a new password in the
 * settings.
 */
public class GetAccountTipsFragment extends DialogFragment {

    public static void show(FragmentManager fm) {
        new GetAccountTipsFragment().show(fm, "GetAccountTipsFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("忘记密码")
                .setMessage("请使用手机号和验证码登录，登录后可在“设置-账号与安全”中重新设置密码。")
                .setPositiveButton("知道了", null)
                .create();
    }
}
