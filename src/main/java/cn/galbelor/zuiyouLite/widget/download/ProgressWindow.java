/*
 * Contract for a progress display that is attached to an activity and driven by numeric action
 * codes.
 */
package cn.galbelor.zuiyouLite.widget.download;

import android.app.Activity;

public interface ProgressWindow {

    void setProgress(float progress);

    void handleAction(int action);

    void attach(Activity activity);

}
