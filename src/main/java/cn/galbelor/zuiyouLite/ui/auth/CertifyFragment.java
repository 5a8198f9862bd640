/*
 * Asks the member to bind a phone number before posting and sends them to
 * VerifyIdentificationActivity when they accept. open() shows the dialog under a fixed tag and
 * skips showing it when one is already attached. onCreateDialog builds an AlertDialog whose
 * positive button starts the verification screen and whose negative button only dismisses it.
 */
package cn.galbelor.zuiyouLite.ui.auth;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import cn.galbelor.zuiyouLite.ui.login.VerifyIdentificationActivity;

/**
 * Asks the member to verify their identity by phone before the action the config marks as
 * needing it; "去认证" opens the verification screen.
 */
public class CertifyFragment extends DialogFragment {

    private static final String TAG = "CertifyFragment";

    /**
     * A null manager, or a dialog already registered under TAG, makes this a no-op, so repeated
     * triggers never stack dialogs.
     */
    public static void open(FragmentManager manager) {
        if (manager == null || manager.findFragmentByTag(TAG) != null) {
            return;
        }
        new CertifyFragment().show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("根据国家法律法规，你需要绑定手机号才可以正常发表内容")
                .setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The click can arrive after the fragment has left its activity, so a null
                        // activity skips the navigation.
                        if (getActivity() != null) {
                            VerifyIdentificationActivity.open(getActivity());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
