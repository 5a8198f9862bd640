/*
 * Builds a confirmation dialog with a title, a message and two buttons over a layout inflated once
 * per instance. ConfirmDialogBuilder is the only way to create one. Its setters forward to private
 * methods that write into the inflated view, and build() hands back the same instance for calls
 * such as setCancelable. Each button first dismisses the dialog and then runs the caller's
 * listener, if one was given.
 */
package cn.galbelor.zuiyouLite.widget.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

/**
 * Confirm Dialog
 */
public class ConfirmDialog {

    public static class ConfirmDialogBuilder {

        private ConfirmDialog dialog;

        public ConfirmDialogBuilder(Context context) {
            dialog = new ConfirmDialog(context);
        }

        /**
         * Sets only the title and message. Without setCancelButton or setConfirmButton, the
         * buttons keep their layout text and have no click handler.
         */
        public ConfirmDialogBuilder(Context context, String title, String message) {
            this(context);
            setTitle(title);
            setMessage(message);
        }

        public ConfirmDialogBuilder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public ConfirmDialogBuilder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        /**
         * Wraps the listener so that a click always closes the dialog. A null listener just closes
         * it. The label text is applied separately from the listener.
         */
        public ConfirmDialogBuilder setCancelButton(String text, final View.OnClickListener cancelListener) {
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (cancelListener == null) return;
                    cancelListener.onClick(view);
                }
            });
            dialog.setCancelText(text);
            return this;
        }

        public ConfirmDialogBuilder setConfirmButton(String text, final View.OnClickListener confirmListener) {
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (confirmListener == null) return;
                    confirmListener.onClick(view);
                }
            });
            dialog.setConfirmText(text);
            return this;
        }

        /**
         * Replaces the view passed to AlertDialog.setView. The other setters still write into the
         * originally inflated layout.
         */
        public ConfirmDialogBuilder setContentView(View v){
            dialog.setContentView(v);
            return this;
        }

        public void show() {
            dialog.show();
        }

        public void dismiss() {
            dialog.dismiss();
        }

        /**
         * Returns the wrapped instance itself, so later show or dismiss calls act on the same
         * window.
         */
        public ConfirmDialog build() {
            return dialog;
        }
    }

    private AlertDialog dialog;
    private View contentView;

    @SuppressLint("InflateParams")
    private ConfirmDialog(Context context) {
        // Inflated with a null root because AlertDialog supplies the parent when setView installs
        // it.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_content_view, null);
        dialog = new AlertDialog.Builder(context).create();
        Window window = dialog.getWindow();
        assert window != null;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setView(contentView);
    }

    private void setCancelText(String text) {
        TextView cancelView = contentView.findViewById(R.id.dialog_cancel);
        cancelView.setText(text);
    }

    private void setConfirmText(String text) {
        TextView confirmView = contentView.findViewById(R.id.dialog_confirm);
        confirmView.setText(text);
    }

    private void setCancelListener(View.OnClickListener listener) {
        View cancelView = contentView.findViewById(R.id.dialog_cancel);
        cancelView.setOnClickListener(listener);
    }

    private void setConfirmListener(View.OnClickListener listener) {
        View confirmView = contentView.findViewById(R.id.dialog_confirm);
        confirmView.setOnClickListener(listener);
    }

    private void setTitle(String title) {
        TextView titleView = contentView.findViewById(R.id.dialog_title);
        titleView.setText(title);
    }

    private void setMessage(String message) {
        TextView msgView = contentView.findViewById(R.id.dialog_msg);
        msgView.setText(message);
    }

    private void setContentView(View v){
        dialog.setView(v);
    }

    /**
     * Dismisses first when already showing, so calling show twice leaves one visible dialog.
     */
    public void show() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }

    /**
     * Controls both touch-outside and back-key cancelling. When cancelable is false, the key
     * listener consumes KEYCODE_BACK by returning true, so back does nothing. When it is true, the
     * listener returns false for every key and default handling runs.
     */
    public void setCancelable(final boolean cancelable){
        if (dialog != null){
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    return !cancelable && i == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
