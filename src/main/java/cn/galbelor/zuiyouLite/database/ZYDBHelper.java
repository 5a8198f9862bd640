/*
 * Opens the app database through WCDB's SQLiteOpenHelper. On first creation it runs three CREATE
 * TABLE statements: HashAgent's, the action log's and PostHistory's.
 */
package cn.galbelor.zuiyouLite.database;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

/**
 * Creates the app's tables: the key-value store, the action log queue and the browse history.
 */
public class ZYDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "zuiyou.db";
    /**
     * onUpgrade is empty, so raising this version would alter no existing tables.
     */
    private static final int DB_VERSION = 1;

    /**
     * log_id is the text primary key, so each logged action needs its own unique string id.
     */
    static final String CREATE_ACTION_LOG = "CREATE TABLE IF NOT EXISTS new_action_log ("
            + "log_id text PRIMARY KEY,"
            + "action text,"
            + "o_type text,"
            + "id integer,"
            + "o_id integer,"
            + "src text,"
            + "data text"
            + ");";

    public ZYDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HashAgent.CREATE_TABLE);
        db.execSQL(CREATE_ACTION_LOG);
        db.execSQL(PostHistory.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
