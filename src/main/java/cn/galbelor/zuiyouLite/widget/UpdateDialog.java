/*
 * Shows an AlertDialog with two buttons, each forwarding to the listener. Nothing is kept, and the
 * class only has the static show.
 */
package cn.galbelor.zuiyouLite.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Offers the new version: update starts the download (onConfirm), later closes (onCancel).
 */
public class UpdateDialog {

    public interface UpdateListener {
        void onConfirm();

        void onCancel();
    }

    private UpdateDialog() {
    }

    public static void show(Activity activity, final UpdateListener listener) {
        // A null or finishing activity gets no dialog and no callback, so no window is added to an
        // activity that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("新版本已经发布，现在更新吗？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // listener must not be null. The dialog closes itself after either button.
                        // Closing it with back or an outside tap calls neither method.
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
