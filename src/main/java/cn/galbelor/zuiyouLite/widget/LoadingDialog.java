/*
 * A non-cancelable, title-less dialog built in code: a spinner above a centered text that starts
 * as the message and later shows the message followed by a percentage.
 */
package cn.galbelor.zuiyouLite.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal spinner with a message and the percent done, e.g. "正在裁剪 42%".
 */
public class LoadingDialog extends Dialog {

    private final String message;
    private final TextView textView;

    private LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // 20 dp of padding converted to pixels with the screen density, e.g. 40 px at density 2.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(message);
        layout.addView(textView);
        setContentView(layout);
    }

    public static LoadingDialog create(Context context, String message) {
        return new LoadingDialog(context, message);
    }

    public void setProgress(int progress) {
        // Always built from the original message, so repeated calls replace the percent rather
        // than append to it; the value is shown as given, not clamped.
        textView.setText(message + " " + progress + "%");
    }
}
