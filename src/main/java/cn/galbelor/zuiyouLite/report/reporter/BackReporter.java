/*
 * Records a "back" action log entry with object type "post" and passes each one to the shared
 * ActionLogReporter through recordNow. The three public methods differ only in the action name and
 * in the optional JSON payload, and all of them go through sendBackEvent.
 */
package cn.galbelor.zuiyouLite.report.reporter;

import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import cn.galbelor.zuiyouLite.report.actionlog.ActionLogEntry;
import cn.galbelor.zuiyouLite.report.actionlog.ActionLogReporter;

public class BackReporter {

    public static void reportBack(String source) {
        // Passes no payload, so the entry's data field is never assigned.
        sendBackEvent(source, null);
    }

    public static void reportBackFromMedia(int mediaCount, String mediaType) {
        JSONObject data = new JSONObject();
        data.put("media_type", mediaType);
        data.put("media_count", mediaCount);
        sendBackEvent("back_from_media", data);
    }

    public static void reportBackFromTopic(long topicId, String topicName) {
        JSONObject data = new JSONObject();
        data.put("topic_id", topicId);
        data.put("topic_name", topicName);
        sendBackEvent("back_from_topic", data);
    }

    private static void sendBackEvent(String action, JSONObject data) {
        try {
            ActionLogEntry entry = new ActionLogEntry();
            entry.action = action;
            entry.objectType = "post";
            // A null payload skips the assignment and leaves entry.data at whatever ActionLogEntry
            // starts with.
            if (null != data) {
                entry.data = data;
            }
            ActionLogReporter.getInstance().recordNow(entry);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}
