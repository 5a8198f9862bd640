/*
 * show() builds the fragment, gives it the arguments and shows it under the tag TipsDialog.
 * onCreateDialog reads the four texts from those arguments.
 */
package cn.galbelor.zuiyouLite.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * A tip with two buttons, texts from the arguments: td_title, td_content, td_left (closes),
 * td_right (runs the right-click listener, then closes).
 */
public class TipsDialog extends DialogFragment {

    /**
     * Held only in this instance and not in the arguments, so a fragment the system recreates has
     * none, and the right button then only closes.
     */
    private View.OnClickListener rightClickListener;

    public static TipsDialog show(FragmentManager manager, Bundle args) {
        TipsDialog dialog = new TipsDialog();
        dialog.setArguments(args);
        dialog.show(manager, "TipsDialog");
        return dialog;
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        this.rightClickListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments an empty bundle is used, so every getString below returns null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("td_title"))
                .setMessage(args.getString("td_content"))
                .setNegativeButton(args.getString("td_left"), null)
                .setPositiveButton(args.getString("td_right"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (rightClickListener != null) {
                            // There is no View behind a dialog button, so the listener receives
                            // null.
                            rightClickListener.onClick(null);
                        }
                    }
                })
                .create();
    }
}
