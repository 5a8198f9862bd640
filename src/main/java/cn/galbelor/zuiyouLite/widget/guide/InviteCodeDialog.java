/*
 * Shows a confirm dialog where the user enters and submits an invite code. The plain entry point
 * shows the dialog at once. The prefilled entry point first sends the code to the check endpoint
 * and shows the dialog only when the reply's "open" field is 1. The content view is inflated here,
 * and its cancel button and each successful submit reply dismiss the hosting builder through a
 * close callback. Both requests run on the io scheduler and deliver on the main thread. On failure
 * they toast the server's error message or a generic network-error text.
 */
package cn.galbelor.zuiyouLite.widget.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.account.AccountService;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.common.network.custom.exception.ClientErrorException;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class InviteCodeDialog {

    private Context context;
    private String inviteCode;


    /**
     * Returns the text between the first opening corner bracket and the next closing one after it,
     * or an empty string when either is missing. For "a「xyz」b", left moves from 1 to 2, right is
     * 5, and the result is "xyz". A null argument throws.
     */
    public static String extractBracketText(String bracketString) {
        int left = bracketString.indexOf("\u300c");
        if (left == -1) return "";

        // Step past the opening bracket; if it was the last character, there is nothing left to
        // search.
        left++;
        if (left >= bracketString.length()) return "";
        int right = bracketString.indexOf("\u300d", left);
        if (right == -1) return "";

        return bracketString.substring(left, right);
    }

    /**
     * 显示正常的邀请码弹窗
     */
    public static void showInviteDialog(Context context) {
        showInviteDialogChecked(context, "", false);
    }

    /**
     * 显示带邀请码的弹窗
     */
    public static void showInviteDialogWithCode(Context context, String code) {
        showInviteDialogChecked(context, code, true);
    }

    /**
     * The instance keeps the code so the input field is prefilled. With withCode, nothing is shown
     * if the check request fails or the reply's open is not 1.
     */
    private static void showInviteDialogChecked(Context context, String code, boolean withCode) {
        final InviteCodeDialog dialog = new InviteCodeDialog(context, code);
        if (withCode) {
            dialog.requestCheckCode(code, new ResultCallback() {
                @Override
                public void onResult(JSONObject json) {
                    if (json.getIntValue("open") == 1) {
                        dialog.showInviteView();
                    }
                }
            });
        } else {
            dialog.showInviteView();
        }
    }

    public InviteCodeDialog(Context context, String inviteCode) {
        this.context = context;
        this.inviteCode = inviteCode;
    }

    /**
     * 显示邀请码输入框
     */
    private void showInviteView() {
        // The builder is final so the close callback can dismiss the very dialog that hosts the
        // view it is passed into.
        final ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context);
        View inviteView = createInviteView(new CloseCallback() {
            @Override
            public void close() {
                builder.dismiss();
            }
        });
        builder.setContentView(inviteView);
        builder.show();
    }

    /**
     * 检测邀请码是否可以使用
     */
    private void requestCheckCode(String code, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        params.put("code", code);
        // Each reply object is cast to JSONObject and passed to the callback. onCompleted does
        // nothing, so completion without a reply leaves the dialog unshown.
        RetrofitClient.getInstance().create(AccountService.class)
                .checkCode(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ClientErrorException) {
                            ClientErrorException ce = (ClientErrorException) e;
                            ToastUtil.show(ce.errMessage());
                        } else {
                            ToastUtil.show("网络错误");
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        dispatchResult((JSONObject) o);
                    }

                    private void dispatchResult(JSONObject json) {
                        if (callback != null) {
                            callback.onResult(json);
                        }
                    }
                });
    }

    /**
     * 创建邀请码View
     */
    @SuppressLint("InflateParams")
    private View createInviteView(final CloseCallback closeCallback) {
        // Inflated without a parent, which the lint suppression covers; the dialog builder
        // attaches it later.
        View content = LayoutInflater.from(context).inflate(R.layout.layout_invite_dialog, null);
        final EditText editText = content.findViewById(R.id.invite_edit);
        // A prefilled code puts the cursor at its end. An empty one instead focuses the field and
        // opens the soft keyboard after a 100 ms delay on the main-thread scheduler.
        if (!TextUtils.isEmpty(inviteCode)) {
            editText.setText(inviteCode);
            editText.setSelection(inviteCode.length());
        } else {
            AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                @Override
                public void call() {
                    if (editText != null) {
                        editText.setFocusable(true);
                        editText.requestFocus();
                        KeyboardUtils.showSoftInput(editText, BaseApplication.getAppContext());
                    }
                }
            }, 100, TimeUnit.MILLISECONDS);
        }

        // Cancel only closes the dialog and sends nothing.
        content.findViewById(R.id.invite_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeCallback != null) {
                    closeCallback.close();
                }
            }
        });

        content.findViewById(R.id.invite_affirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty entry is rejected locally with a toast, and no request is made.
                String code = editText.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show("邀请码不能为空");
                    return;
                }

                // The phone-binding check applies only when the context is a FragmentActivity; a
                // false result stops the submit. Any other context skips the check.
                if (context instanceof FragmentActivity) {
                    if (!CertifyChecker.checkPhoneBind((FragmentActivity) context, "new_user_invite_code", 1000)) {
                        return;
                    }
                }

                // The dialog closes only once a reply arrives; on error it stays open behind the
                // toast so the user can retry.
                submitInviteCode(code, new ResultCallback() {
                    @Override
                    public void onResult(JSONObject json) {
                        if (closeCallback != null) {
                            closeCallback.close();
                        }
                    }
                });

                // Reported for every attempt that passes the checks above, right after the request
                // is started, whatever its outcome.
                EventReporter.reportPipilauchClick();
            }
        });

        return content;
    }

    /**
     * 提交邀请码
     */
    private void submitInviteCode(String code, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        params.put("code", code);
        RetrofitClient.getInstance().create(AccountService.class)
                .submitCode(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ClientErrorException) {
                            ClientErrorException ce = (ClientErrorException) e;
                            ToastUtil.show(ce.errMessage());
                        } else {
                            ToastUtil.show("网络错误");
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        dispatchResult((JSONObject) o);
                    }

                    // The server's "msg" is toasted for any non-null reply before the callback
                    // closes the dialog.
                    private void dispatchResult(JSONObject json) {
                        if (json != null) {
                            ToastUtil.show(json.getString("msg"));
                        }
                        if (callback != null) {
                            callback.onResult(json);
                        }
                    }
                });
    }

    /**
     * Lets the inflated view dismiss whichever dialog hosts it without holding a reference to the
     * builder.
     */
    public interface CloseCallback {
        void close();
    }

    /**
     * Receives the JSON reply of a check or submit request, always on the main thread.
     */
    public interface ResultCallback {
        void onResult(JSONObject json);
    }

}
