/*
 * Full-screen progress overlay that acts like a dialog. show adds the view to the activity's
 * content container and makes it visible, and dismiss hides it and removes it again. Visibility
 * doubles as the "attached" flag, so these calls are safe to repeat. setProgress updates a
 * progress bar and an "x/max" label only while the overlay is on screen.
 */
package cn.galbelor.zuiyouLite.ui.me;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

public class ProgressDialogView extends FrameLayout {


    private boolean dismissOnTouchOutside = false;
    private ViewGroup contentParent;
    private View dialogFrame;
    private ProgressBar progressBar;
    private TextView progressText;
    private int maxProgress;

    public ProgressDialogView(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.view_progress_dlg, this);
        setId(R.id.view_progress_dlg);
        // Starting as GONE is what lets the first show pass its check and attach the view.
        setVisibility(GONE);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // The activity's android.R.id.content container is the parent the overlay is added to and
        // removed from.
        contentParent = findContentView(activity);
        dialogFrame = findViewById(R.id.alertDlgFrame);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        progressText = (TextView) findViewById(R.id.tv_progress);
    }


    /**
     * Same answer as isShowing.
     */
    public boolean isActive() {
        if (isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        if (GONE == getVisibility()) {
            setVisibility(VISIBLE);
            contentParent.addView(ProgressDialogView.this);
        }
    }

    public void dismiss() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            contentParent.removeView(ProgressDialogView.this);
        }
    }

    private ViewGroup findContentView(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouchOutside) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect rect = new Rect();
                // The frame's global visible rect is compared with the raw screen coordinates, so
                // a down event outside the dialog frame dismisses the overlay when
                // dismissOnTouchOutside is set.
                dialogFrame.getGlobalVisibleRect(rect);
                if (!rect.contains(x, y)) {
                    dismiss();
                }
            }
        }

        return true;
    }

    public void setProgress(int progress, int max) {
        // isShown also requires every ancestor to be visible, so updates made while the overlay is
        // hidden or detached are dropped.
        if (isShown()) {
            // The bar's max is updated whenever max changes, and the text shows e.g. "3/10".
            if (maxProgress != max) {
                maxProgress = max;
                progressBar.setMax(max);
            }
            progressBar.setProgress(progress);

            progressText.setText(progress + "/" + max);
        }
    }
}
