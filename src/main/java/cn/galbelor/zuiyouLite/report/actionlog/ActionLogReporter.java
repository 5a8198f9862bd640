/*
 * Queues action log entries in the database on a pool thread and uploads them in batches. record
 * and recordNow first stamp each entry with a log id, which is also copied into its data so the
 * upload can later delete exactly the rows it sent. A flush loads up to 200 stored rows, turns
 * them into a JSON list and posts it. The static isUploading flag keeps a second batch from being
 * posted while one is outstanding.
 */
package cn.galbelor.zuiyouLite.report.actionlog;

import android.text.TextUtils;

import cn.galbelor.zuiyouLite.api.log.LogApi;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevio.components.log.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ActionLogReporter {

    /**
     * Read and written by the pool threads that start uploads and by the thread running the upload
     * callbacks, hence volatile.
     */
    private static volatile boolean isUploading = false;
    /**
     * Counter appended to the timestamp so that ids stamped in the same millisecond still differ.
     */
    private int sequence = 0;

    private LogApi apiService;

    public static ActionLogReporter getInstance() {
        return ActionLogReporterHolder.INSTANCE;
    }

    private ActionLogReporter() {
        apiService = new LogApi();
    }

    public void record(final ActionLogEntry entry) {
        fillLogId(entry);
        //子线程记录数据库
        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //超过最大容量，则发送服务器
                int currentLog = ActionLogDao.count();
                // Immediate entries are only saved here; they are sent with the next flush.
                if (entry.immediate) {
                    ActionLogDao.saveLog(entry);
                } else if (currentLog >= 9) {
                    // 判断数据库是否超过阈值，满足则发送日志
                    saveAndFlush(entry);
                } else {
                    ActionLogDao.saveLog(entry);
                }
            }
        });
    }

    /**
     * Saves the entry and flushes on a pool thread, however many rows are stored.
     */
    public void recordNow(final ActionLogEntry entry) {
        fillLogId(entry);
        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                saveAndFlush(entry);
            }
        });
    }

    /**
     * Synchronized, so two saveAndFlush calls on this instance do not interleave their save and
     * flush steps.
     */
    private synchronized void saveAndFlush(ActionLogEntry entry) {
        ActionLogDao.saveLog(entry);
        flushLogs();
    }

    private void fillLogId(ActionLogEntry entry) {
        // Example: with sequence at 3, the id is the current millis followed by "_3", and sequence
        // moves to 4.
        entry.logId = "" + System.currentTimeMillis() + "_" + sequence;
        if (entry.data == null) {
            entry.data = new JSONObject();
        }
        // The DAO does not read logId back from the table, so this copy inside data is how
        // flushLogs finds the id of each loaded row.
        entry.data.put("log_id", entry.logId);
        sequence++;
    }

    private void flushLogs() {
        List<ActionLogEntry> logs = ActionLogDao.loadLogs();
        if (logs == null || logs.isEmpty()) {
            return;
        }

        JSONArray logItems = new JSONArray();
        List<String> logIds = new ArrayList<>();
        for (ActionLogEntry record : logs) {
            JSONObject item = new JSONObject();
            item.put("action", record.action);
            item.put("otype", record.objectType);
            item.put("data", record.data);
            // Zero ids and an empty src are left out of the item; the keys otype and oid replace
            // the column names.
            if (record.id != 0) item.put("id", record.id);
            if (record.objectId != 0) item.put("oid", record.objectId);
            if (!TextUtils.isEmpty(record.src)) item.put("src", record.src);

            String logId = "";
            if (record.data != null) {
                logId = record.data.getString("log_id");
            }
            // A row whose data lacks a log_id is still sent, but it cannot be deleted afterwards.
            if (!TextUtils.isEmpty(logId)) {
                logIds.add(logId);
            }
            logItems.add(item);
        }

        JSONObject params = new JSONObject();
        params.put("list", logItems);
        upload(params, logIds);
    }

    /**
     * While an upload is marked running, this batch is not sent and its rows stay for a later
     * flush. Success deletes the sent rows (by their log ids); failure only logs, so the rows remain.
     */
    private void upload(JSONObject params, final List<String> logIds) {
        if (apiService == null) {
            apiService = new LogApi();
        }

        if (!isUploading) {
            isUploading = true;
            // The callbacks run on a new thread, so clearLogs and the flag reset happen off the
            // caller's thread.
            apiService.sendActionLogAlt(params)
                    .observeOn(Schedulers.newThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            ActionLogDao.clearLogs(logIds);
                            isUploading = false;
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e(throwable);
                            isUploading = false;
                        }
                    });
        }
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    private static class ActionLogReporterHolder {
        private static ActionLogReporter INSTANCE = new ActionLogReporter();
    }

}
