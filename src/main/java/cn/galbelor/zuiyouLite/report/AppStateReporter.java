/*
 * Answers app lifecycle callbacks. Foreground and background switches are reported as events
 * carrying the memory, CPU and thread figures passed in. Going to background also flushes the push
 * channel, reconfigures the custom interceptor and triggers local push. The class also supplies
 * the package channel, the shared DataManager as stat config, a fixed false debug flag and empty
 * extra info. Once privacy terms are agreed, it trims the cache asynchronously.
 */
package cn.galbelor.zuiyouLite.report;

import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.app.AppLifecycleRegistrar;
import cn.galbelor.zuiyouLite.common.cache.CacheCleaner;
import cn.galbelor.zuiyouLite.common.cache.DataManager;
import cn.galbelor.zuiyouLite.common.network.custom.interceptor.CustomInterceptor;
import cn.galbelor.zuiyouLite.push.PushChannelHelper;
import cn.galbelor.zuiyouLite.push.localpush.LocalPushManager;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;

public class AppStateReporter implements AppLifecycleRegistrar.Callback {
    @Override
    public void onForeground(long membersKB, long cpuJiffies, long threadCount) {
        EventReporter.getInstance().report("foreground", membersKB, cpuJiffies, threadCount);
    }

    /**
     * Going to background also flushes pending push events, reconfigures the custom interceptor
     * and checks the new user's local push, after the event is reported.
     */
    @Override
    public void onBackground(long membersKB, long cpuJiffies, long threadCount) {
        // The event is reported before any of the follow-up work, so a failure there cannot hold
        // back the background report.
        EventReporter.getInstance().report("background", membersKB, cpuJiffies, threadCount);
        flushPushEvents();
        CustomInterceptor.getInstance().configure(false, true);
        LocalPushManager.getInstance().triggerLocalPush();
    }

    @Override
    public String getChannel() {
        return AppController.instance().packageChannel();
    }

    @Override
    public DataManager getStatConfig() {
        return DataManager.getInstance();
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public String getExtraInfo() {
        return "";
    }

    /**
     * Kept separate from onBackground so the flush can also be run on its own.
     */
    public void flushPushEvents() {
        PushChannelHelper.getInstance().flush();
    }

    @Override
    public void onPrivacyChanged(boolean agreed) {
        // Declining does nothing; only agreement starts the asynchronous cache trim.
        if (agreed) {
            CacheCleaner.trimCacheAsync();
        }
    }
}
