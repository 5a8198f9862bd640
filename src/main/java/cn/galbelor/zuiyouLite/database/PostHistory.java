/*
 * Keeps a browsing history in one table keyed by post id. asyncSavePost serializes a post to JSON
 * on the calling thread and writes it on the shared executor. Both readers return rows sorted by
 * update_time, newest first. clear deletes every row and then posts its callback to the main
 * thread. The readers run on whichever thread calls them.
 */
package cn.galbelor.zuiyouLite.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

/**
 * Posts the user has viewed, one row per post, newest view first.
 */
public class PostHistory {

    public static final String TABLE_NAME = "post_history";

    /**
     * pid is the primary key, so each post has at most one row; this is what lets replace update
     * an existing entry.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + "pid integer PRIMARY KEY,"
            + "post_json text,"
            + "update_time integer"
            + ");";

    /**
     * Used as the LIMIT of each page and as the multiplier for its OFFSET.
     */
    private static final int PAGE_SIZE = 20;

    public static class HistoryHolder {
        public String postJson;
        // when the post was last viewed, ms
        public long updateTime;
    }

    /**
     * Stores the post on a worker thread; viewing it again moves it to the front.
     */
    public static void asyncSavePost(final PostDataBean post) {
        // A null post is dropped and nothing is written.
        if (post == null) {
            return;
        }
        // The JSON and timestamp are captured before the job is queued, so the row reflects the
        // post as it was at call time, even if the write runs later.
        final String json = post.toJsonObject().toJSONString();
        final long time = System.currentTimeMillis();
        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("pid", post.postId);
                values.put("post_json", json);
                values.put("update_time", time);
                // replace inserts or overwrites on the pid key. Viewing a post again therefore
                // updates its row with a new update_time instead of adding a second row, which
                // moves it to the front of both readers.
                ZYDatabase.getDatabase().replace(TABLE_NAME, null, values);
            }
        });
    }

    public static List<HistoryHolder> getHistoryHolderList() {
        List<HistoryHolder> list = new ArrayList<>();
        // Reads every row with no limit. The finally block closes the cursor even if reading
        // throws.
        Cursor cursor = ZYDatabase.getDatabase().rawQuery("select post_json, update_time from " + TABLE_NAME
                + " order by update_time desc", null);
        try {
            while (cursor.moveToNext()) {
                HistoryHolder holder = new HistoryHolder();
                holder.postJson = cursor.getString(0);
                holder.updateTime = cursor.getLong(1);
                list.add(holder);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * One page (from 0) of the stored posts as JSON, newest first.
     */
    public static List<String> getHistoryJsonList(long pageIndex) {
        List<String> list = new ArrayList<>();
        // Page 0 returns rows 1–20 and page 2 skips 40 rows and returns rows 41–60, in update_time
        // order. A page past the end returns an empty list.
        Cursor cursor = ZYDatabase.getDatabase().rawQuery("select post_json from " + TABLE_NAME
                        + " order by update_time desc limit ? offset ?",
                new String[]{String.valueOf(PAGE_SIZE), String.valueOf(pageIndex * PAGE_SIZE)});
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Deletes the history on a worker thread, then runs onDone on the main thread.
     */
    public static void clear(final Action0 onDone) {
        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A null where-clause deletes all rows.
                ZYDatabase.getDatabase().delete(TABLE_NAME, null, null);
                // The callback runs only after the delete has finished and is posted to the main
                // looper, so it can update the UI.
                if (onDone != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onDone.call();
                        }
                    });
                }
            }
        });
    }
}
