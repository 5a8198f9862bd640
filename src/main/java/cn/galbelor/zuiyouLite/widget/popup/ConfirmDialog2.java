/*
 * A confirm dialog built as a full-screen view added over the activity's content view, rather than
 * as a window. Taps on the card reach its buttons. Taps on the backdrop close the dialog only if
 * it is cancelable. Either button removes the dialog and then reports confirmed or not. Because
 * every instance carries the same view id, dismissIfShowing can find a shown dialog from the
 * activity alone when back is pressed.
 */
package cn.galbelor.zuiyouLite.widget.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

/**
 * A confirm dialog laid over the activity's content (so back can close it, see
 * dismissIfShowing). Cancelable ones also close on a tap outside; a confirm-only one has no
 * cancel button and stays until confirmed.
 */
public class ConfirmDialog2 extends FrameLayout {

    public interface ConfirmListener {
        void onResult(boolean confirmed);
    }

    /**
     * Used only to find the content view in show. The dialog is not added until show is called.
     */
    private final Activity activity;
    private final ConfirmListener listener;
    private final boolean cancelable;
    private final TextView confirmView;

    public ConfirmDialog2(String title, String message, Activity activity, ConfirmListener listener,
                          boolean cancelable, boolean confirmOnly) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.cancelable = cancelable;
        // The shared id that dismissIfShowing looks up. With two shown at once, the lookup returns
        // only one of them.
        setId(R.id.sd_confirm_dialog);
        setBackgroundColor(0x80000000);
        // Makes the backdrop take every tap, so views under the dialog never receive them.
        setClickable(true);
        View content = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_content_view, this, false);
        int margin = (int) (40 * activity.getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        addView(content, lp);
        // Keeps taps on the card from reaching the backdrop's click listener, which would
        // otherwise close a cancelable dialog.
        content.setClickable(true);
        ((TextView) content.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) content.findViewById(R.id.dialog_msg)).setText(message);
        TextView cancelView = content.findViewById(R.id.dialog_cancel);
        confirmView = content.findViewById(R.id.dialog_confirm);
        // A confirm-only dialog hides cancel, so confirming is the only button left.
        if (confirmOnly) {
            cancelView.setVisibility(GONE);
        }
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is removed before the listener runs, so the listener may show another
                // dialog.
                hide();
                if (ConfirmDialog2.this.listener != null) {
                    ConfirmDialog2.this.listener.onResult(false);
                }
            }
        });
        confirmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (ConfirmDialog2.this.listener != null) {
                    ConfirmDialog2.this.listener.onResult(true);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A backdrop tap closes without calling the listener, so a listener hears nothing
                // for this way out.
                if (ConfirmDialog2.this.cancelable) {
                    hide();
                }
            }
        });
    }

    public static ConfirmDialog2 create(String title, String message, Activity activity, ConfirmListener listener,
                                        boolean cancelable, boolean confirmOnly) {
        return new ConfirmDialog2(title, message, activity, listener, cancelable, confirmOnly);
    }

    public void setConfirmTip(String text) {
        confirmView.setText(text);
    }

    public void show() {
        // show does nothing when the content view is missing or the dialog is already attached, so
        // calling it twice adds it once.
        ViewGroup parent = getContentView(activity);
        if (parent == null || getParent() != null) {
            return;
        }
        parent.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * hide is a no-op when the dialog is not shown.
     */
    public void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    private static ViewGroup getContentView(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Back closes a shown cancelable dialog; a dialog that is not cancelable takes the press and
     * stays. Returns true when one was showing.
     */
    public static boolean dismissIfShowing(Activity activity) {
        ViewGroup content = getContentView(activity);
        if (content == null) {
            return false;
        }
        // findViewById searches the content view's subtree, and the type check ignores any other
        // view that happens to share the id.
        View view = content.findViewById(R.id.sd_confirm_dialog);
        if (!(view instanceof ConfirmDialog2)) {
            return false;
        }
        ConfirmDialog2 dialog = (ConfirmDialog2) view;
        if (dialog.cancelable) {
            dialog.hide();
        }
        // Returns true even when the dialog stays shown, so the back press is still consumed.
        return true;
    }
}
