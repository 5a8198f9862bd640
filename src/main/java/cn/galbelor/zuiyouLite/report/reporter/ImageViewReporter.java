/*
 * Tracks how long a user views each image of a post or review in one viewing session and reports
 * it as action-log entries. startSession stores the context and opens the first ViewRecord. Each
 * switchRecord logs the image being left and moves to the matching or a new record. stopSession
 * logs the last image plus a session summary and clears the list. All methods share lastTickMs as
 * the start of the interval not yet counted, so the order of updates to it matters. A post-owned
 * report also counts a consumption with LocalPushManager.
 */
package cn.galbelor.zuiyouLite.report.reporter;

import cn.galbelor.zuiyouLite.push.localpush.LocalPushManager;
import cn.galbelor.zuiyouLite.report.actionlog.ActionLogEntry;
import cn.galbelor.zuiyouLite.report.actionlog.ActionLogReporter;

import com.alibaba.fastjson.JSONObject;
import com.solvevio.components.log.Logger;

import java.util.LinkedList;
import java.util.List;

public class ImageViewReporter {


    /**
     * One record per distinct image id seen this session, in first-view order; its size becomes
     * view_num.
     */
    private List<ViewRecord> records = new LinkedList<ViewRecord>();
    /**
     * Record of the image on screen now; intervals since lastTickMs are added to it.
     */
    private ViewRecord currentRecord;
    /**
     * Millisecond time from which the current image's unaccounted viewing time runs.
     */
    private long lastTickMs;
    private long pid;
    private long rid;
    private long tid;
    private int imgNum;
    private String owner;
    private String source;
    /**
     * Sticky for the session: once set true by startSession or a new gif record it stays true
     * until clearRecords.
     */
    private boolean isGif = false;


    public static ImageViewReporter getInstance() {
        return ImageViewReporter.ImageViewReporterHolder.instance;
    }

    private ImageViewReporter() {

    }

    /**
     * Needs startSession first; otherwise currentRecord is null and the exception is only logged.
     */
    public void switchRecord(long id, boolean isGif) {
        try {


            // Reporting must come before lastTickMs is reset, so the image entry covers exactly
            // the time spent on the image being left; re-selecting the same id logs nothing.
            if (currentRecord.id != id) {
                reportImage();
            }


            // Credits the elapsed interval to the outgoing record even when the id is unchanged,
            // then restarts the interval.
            currentRecord.durationMs = currentRecord.durationMs + (System.currentTimeMillis() - lastTickMs);
            lastTickMs = System.currentTimeMillis();

            for (ViewRecord record : records) {

                // A revisited image reuses its record, so its durationMs keeps accumulating across
                // visits; startTime stays from the first visit.
                if (record.id == id) {
                    currentRecord = record;
                    if (currentRecord.startTime <= 0) {
                        currentRecord.startTime = System.currentTimeMillis() / 1000;
                    }
                    currentRecord.endTime = System.currentTimeMillis() / 1000;
                    return;
                }
            }

            //没有找到当前记录，生成一个
            currentRecord = new ViewRecord(id, 0);
            currentRecord.startTime = System.currentTimeMillis() / 1000;
            currentRecord.endTime = System.currentTimeMillis() / 1000;
            records.add(currentRecord);
            // The isGif flag only counts for a newly seen image and never clears the session flag.
            if (isGif) {
                this.isGif = true;
            }

        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }


    public void stopSession() {
        // Without a started session there is nothing to report, and clearing is skipped too.
        if (records == null || records.isEmpty()) {
            return;
        }


        // lastTickMs is left unchanged here, so reportImage below measures the same final
        // interval.
        currentRecord.durationMs = currentRecord.durationMs + (System.currentTimeMillis() - lastTickMs);

        reportImage();
        reportSession();

        // Records and the gif flag are cleared, but the stored context fields and currentRecord
        // remain until the next startSession.
        clearRecords();
    }

    private void clearRecords() {
        if (records != null) {
            records.clear();
        }
        isGif = false;
    }


    /**
     * Resets the session: any records from an unfinished previous session are dropped without
     * being reported.
     */
    public void startSession(long id, long pid, long rid, long tid, int imgNum, String source, String owner, boolean isGif) {

        this.pid = pid;
        this.rid = rid;
        this.tid = tid;
        this.imgNum = imgNum;
        this.owner = owner;
        this.source = source;
        this.isGif = isGif;

        currentRecord = new ViewRecord(id, 0);
        currentRecord.startTime = System.currentTimeMillis() / 1000;
        currentRecord.endTime = currentRecord.startTime;
        lastTickMs = System.currentTimeMillis();

        if (records == null) {
            records = new LinkedList<>();
        }

        records.clear();
        records.add(currentRecord);
    }


    /**
     * Sums every record's durationMs; remain_time is whole seconds with a floor of 1, e.g. 1500 ms
     * gives 1 and 400 ms gives 0, raised to 1.
     */
    private void reportSession() {
        long totalDuration = 0;
        for (ViewRecord record : records) {
            totalDuration += record.durationMs;
        }
        JSONObject params = new JSONObject();
        params.put("pid", pid);
        params.put("rid", rid);
        params.put("tid", tid);
        params.put("owner", owner);
        params.put("img_num", imgNum);
        params.put("view_num", records.size());
        params.put("imgs_fmt", isGif ? "gif" : "jpg");
        params.put("remain_time", totalDuration / 1000 <= 0 ? 1 : totalDuration / 1000);
        params.put("remain_time_ms", totalDuration);
        params.put("st", currentRecord != null ? currentRecord.startTime : System.currentTimeMillis() / 1000);
        params.put("et", System.currentTimeMillis() / 1000);


        ActionLogEntry logEntry = new ActionLogEntry();
        logEntry.action = "view";
        logEntry.objectType = "img";
        logEntry.src = source;
        logEntry.data = params;


        // owner must be set by startSession, since it is dereferenced here; only "post" and
        // "review" get an id and object id, other owners are logged without them.
        if (owner.equals("post")) {
            logEntry.id = currentRecord.id;
            logEntry.objectId = pid;
            LocalPushManager.getInstance().recordConsumption();
        }

        if (owner.equals("review")) {
            logEntry.id = currentRecord.id;
            logEntry.objectId = rid;
        }

        ActionLogReporter.getInstance().record(logEntry);
    }

    /**
     * Logs a single image view for the interval since lastTickMs, with its st taken from the
     * record's last endTime.
     */
    private void reportImage() {

        if (currentRecord == null) {
            return;
        }

        long durationMs = System.currentTimeMillis() - lastTickMs;

        JSONObject params = new JSONObject();
        params.put("pid", pid);
        params.put("rid", rid);
        params.put("tid", tid);
        params.put("owner", owner);
        params.put("imgs_fmt", isGif ? "gif" : "jpg");
        // Same rounding as the session report: e.g. 2999 ms gives 2, under 1000 ms gives 1.
        params.put("remain_time", durationMs / 1000 <= 0 ? 1 : durationMs / 1000);
        params.put("remain_time_ms", durationMs);
        params.put("st", currentRecord != null ? currentRecord.endTime : System.currentTimeMillis() / 1000);
        params.put("et", System.currentTimeMillis() / 1000);

        ActionLogEntry logEntry = new ActionLogEntry();
        logEntry.action = "view";
        logEntry.objectType = "image";
        logEntry.src = source;
        logEntry.data = params;


        if (owner.equals("post")) {
            logEntry.id = currentRecord.id;
            logEntry.objectId = pid;
            LocalPushManager.getInstance().recordConsumption();
        }

        if (owner.equals("review")) {
            logEntry.id = currentRecord.id;
            logEntry.objectId = rid;
        }

        ActionLogReporter.getInstance().record(logEntry);
    }


    private static class ImageViewReporterHolder {
        private static ImageViewReporter instance = new ImageViewReporter();
    }

    /**
     * durationMs accumulates milliseconds over visits; startTime and endTime are in seconds.
     */
    private static class ViewRecord {
        long durationMs;
        long id;
        long startTime;
        long endTime;


        ViewRecord(long id, long durationMs) {
            this.durationMs = durationMs;
            this.id = id;
        }
    }
}
