/*
 * Stores action log entries as rows of the new_action_log table and reads them back for upload.
 * saveLog writes the entry's data as a JSON string and returns the row count afterwards. loadLogs
 * and count both run the same query, which is capped at 200 rows, so neither sees more than 200
 * rows. clearLogs removes rows by log id once a batch has been sent.
 */
package cn.galbelor.zuiyouLite.report.actionlog;

import android.arch.persistence.db.SupportSQLiteQueryBuilder;
import android.content.ContentValues;
import android.database.Cursor;

import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.database.ZYDatabase;

import com.alibaba.fastjson.JSON;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

class ActionLogDao {

    /**
     * Returns the row count after the insert, which is at most 200 because of the shared query.
     * Returns 0 if building the row, inserting or counting throws; the error is reported.
     */
    static int saveLog(ActionLogEntry logEntry) {
        try {
            ContentValues values = new ContentValues();
            values.put("log_id", logEntry.logId);
            values.put("action", logEntry.action);
            values.put("o_type", logEntry.objectType);
            values.put("id", logEntry.id);
            values.put("o_id", logEntry.objectId);
            values.put("src", logEntry.src);
            // The data object carries the log_id key that fillLogId put there. It is stored as a
            // JSON string and parsed back in loadLogs.
            values.put("data", JSON.toJSONString(logEntry.data));
            ZYDatabase.getDatabase().insert("new_action_log", null, values);
            return count();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return 0;
    }

    /**
     * Returns null only when the query yields no cursor; otherwise it returns a list, possibly
     * empty, of up to 200 entries. The logId field is not read back, so callers recover the id
     * from the log_id key in data.
     */
    static List<ActionLogEntry> loadLogs() {
        Cursor cursor = queryRecentLogs();
        if (cursor == null) {
            return null;
        }
        List<ActionLogEntry> logs = new LinkedList<>();
        while (cursor.moveToNext()) {
            ActionLogEntry item = new ActionLogEntry();
            item.action = cursor.getString(cursor.getColumnIndex("action"));
            item.objectType = cursor.getString(cursor.getColumnIndex("o_type"));
            item.id = cursor.getLong(cursor.getColumnIndex("id"));
            item.objectId = cursor.getLong(cursor.getColumnIndex("o_id"));
            item.src = cursor.getString(cursor.getColumnIndex("src"));
            item.data = JSON.parseObject(cursor.getString(cursor.getColumnIndex("data")));
            logs.add(item);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return logs;
    }

    static int count() {
        Cursor cursor = queryRecentLogs();
        // Counting goes through the capped query, so with 250 stored rows this reports 200.
        int count = cursor == null ? 0 : cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * Selects every stored column with a limit of 200 and no filter or ordering clause.
     */
    private static Cursor queryRecentLogs() {
        return ZYDatabase.getDatabase().rawQuery(SupportSQLiteQueryBuilder
                .builder("new_action_log")
                .columns(new String[]{"log_id",
                        "action",
                        "o_type",
                        "id",
                        "o_id",
                        "src",
                        "data"})
                .limit(String.valueOf(200)).create().getSql(), null);
    }

    /**
     * Deletes the rows with these log ids in one transaction. On failure the error is printed, and
     * endTransaction rolls back because setTransactionSuccessful was not reached.
     */
    static synchronized void clearLogs(List<String> logIds) {
        SQLiteDatabase database = ZYDatabase.getDatabase();
        database.beginTransaction();
        try {
            // Each id deletes its own row; an id with no matching row deletes nothing.
            for (String logId : logIds) {
                database.delete("new_action_log", "log_id = ?", new String[]{logId});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            database.endTransaction();
        }
    }
}
