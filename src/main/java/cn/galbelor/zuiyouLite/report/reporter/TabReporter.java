/*
 * Measures how long one home tab stays in view and logs it as a tab view event. enterTab starts
 * timing only when no tab is active. exitTab ends timing and logs the stay, unless it was under
 * 200 ms. Only one tab is tracked at a time, so entering a second tab before exiting the first is
 * ignored.
 */
package cn.galbelor.zuiyouLite.report.reporter;

import android.text.TextUtils;

import cn.galbelor.zuiyouLite.report.actionlog.ActionLogEntry;
import cn.galbelor.zuiyouLite.report.actionlog.ActionLogReporter;

import com.alibaba.fastjson.JSONObject;

public class TabReporter {

    private long startTime;
    private String tabName;
    private boolean active = false;

    public static TabReporter getInstance() {
        return TabReporterHolder.instance;
    }

    private TabReporter() {

    }

    public void enterTab(String name) {
        // Empty names are ignored, and while a tab is active a new enterTab does not replace it or
        // restart its timer.
        if (TextUtils.isEmpty(name) || name.equals(tabName) || active) {
            return;
        }
        startTime = System.currentTimeMillis();
        tabName = name;
        active = true;
    }

    public void exitTab(boolean immediateCommit) {
        if (!active) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // The int cast holds for stays up to about 24 days of milliseconds.
        int durationMs = (int) (currentTime - startTime);

        // Stays under 200 ms are dropped without a report, but still end the active tab.
        if (durationMs < 200) {
            reset();
            return;
        }

        // remain_time is whole seconds with a floor of 1, e.g. 800 ms gives 0 and is raised to 1,
        // 2500 ms gives 2.
        int duration = durationMs / 1000;
        JSONObject params = new JSONObject();
        params.put("st", startTime / 1000);
        params.put("et", currentTime / 1000);
        params.put("remain_time", duration < 1 ? 1 : duration);
        params.put("tab", tabName);

        // State is cleared before recording, so a new enterTab can start even if recording throws.
        reset();

        ActionLogEntry logEntry = new ActionLogEntry();
        logEntry.action = "view";
        logEntry.objectType = "tab";
        logEntry.data = params;
        logEntry.src = "index";
        logEntry.immediate = immediateCommit;
        ActionLogReporter.getInstance().record(logEntry);
    }

    private void reset() {
        active = false;
        tabName = null;
    }

    private static class TabReporterHolder {
        private final static TabReporter instance = new TabReporter();
    }
}
