/*
 * Shows a caller-supplied view as a full-width dialog anchored to the bottom of the screen. The
 * constructor is private, so callers go through BottomDialogBuilder. The builder owns one
 * AlertDialog that is reused across show calls.
 */
package cn.galbelor.zuiyouLite.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Bottom Dialog
 */
public class BottomDialog {

    public static class BottomDialogBuilder {

        private BottomDialog dialog;

        public BottomDialogBuilder(Context context) {
            dialog = new BottomDialog(context);
        }

        public void show(View contentView) {
            dialog.show(contentView);
        }

        public void dismiss() {
            dialog.dismiss();
        }
    }

    private AlertDialog dialog;

    private BottomDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
        Window window = dialog.getWindow();
        assert window != null;
        // The transparent window background lets the content view's own shape and colour show
        // through.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Returns without showing when the content view's context is not a live Activity. That covers
     * a null context, any other context type, an Activity that is finishing, and on API 17 and
     * above one that is destroyed.
     */
    private void show(View contentView) {
        if (contentView.getContext() == null ||
                !(contentView.getContext() instanceof Activity) ||
                ((Activity) contentView.getContext()).isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity)contentView.getContext()).isDestroyed()) {
            return;
        }
        // A dialog that is already visible is dismissed and shown again, so one call to show
        // leaves exactly one window.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
        // Content is set after show(), replacing the layout the dialog installs while showing. The
        // window attributes are then rewritten for bottom gravity and full width.
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        assert window != null;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Zero padding plus MATCH_PARENT width and WRAP_CONTENT height let the content span the
        // window edge to edge, anchored at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
    }

    private void dismiss() {
        dialog.dismiss();
    }
}
