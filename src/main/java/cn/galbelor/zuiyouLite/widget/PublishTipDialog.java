/*
 * Shows a one-button alert and runs the optional callback whenever it is dismissed, whether by the
 * button or otherwise.
 */
package cn.galbelor.zuiyouLite.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Tells the person the comment went to the upload queue; the callback runs when the tip closes.
 */
public class PublishTipDialog {

    public interface PublishTipCallback {
        void onDismiss();
    }

    private PublishTipDialog() {
    }

    public static void show(Context context, final PublishTipCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage("评论已提交，正在上传发布")
                .setPositiveButton("知道了", null)
                .create();
        // Hooking dismissal rather than the button means the callback also runs when the dialog is
        // closed by back or an outside tap.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        dialog.show();
    }
}
