/*
 * Holds one shared instance that pairs per-download byte counts, keyed by a long id, with one
 * progress window per activity. show creates and registers a window for an activity, but attaches
 * it only while at least one download is tracked. hide removes that activity's window at once and
 * forgets the activity.
 */
package cn.galbelor.zuiyouLite.widget.download;

import android.app.Activity;
import android.support.v4.util.LongSparseArray;

import java.util.HashMap;

/**
 * 下载进度视图管理器，负责维护「进度」数据，
 * 多个文件下载进度汇总显示
 */

public class DownloadProgressManager {

    private LongSparseArray<ProgressSample> sessions = new LongSparseArray<>();

    private HashMap<Activity, ProgressWindow> views = new HashMap<>();

    public static DownloadProgressManager getInstance() {
        return InstanceHolder.instance;
    }

    private DownloadProgressManager() {
    }

    /**
     * Sums the counts over all sessions rather than averaging the ratios, so 50 of 100 and 0 of
     * 300 give 50/400 = 0.125. No sessions, or a zero total, count as complete (1).
     */
    public float getAverageProgress() {
        if (sessions == null || sessions.size() == 0) {
            return 1f;
        }

        int downloadTotal = 0;
        int originTotal = 0;
        for (int idx = 0; idx < sessions.size(); ++idx) {
            downloadTotal += sessions.valueAt(idx).downloaded;
            originTotal += sessions.valueAt(idx).total;
        }
        return originTotal == 0 ? 1 : (float) downloadTotal / (float) originTotal;
    }

    public void show(final Activity activity) {
        if (views == null) {
            views = new HashMap<>();
        }
        ProgressWindow view = new WindowProgressView();
        // Registered even when nothing is tracked, so a later hide still finds the window and
        // removes it.
        views.put(activity, view);
        if (sessions.size() == 0) {
            return;
        }
        view.attach(activity);
        view.setProgress(getAverageProgress());
    }

    public void hide(Activity activity) {
        if (views == null || views.isEmpty()) {
            return;
        }

        if (views.get(activity) != null) {
            // 1002: remove the window immediately
            views.get(activity).handleAction(1002);
        }

        views.remove(activity);
    }

    private static class InstanceHolder {
        private static DownloadProgressManager instance = new DownloadProgressManager();
    }

    private static class ProgressSample {
        int downloaded;
        int total;
    }

}
