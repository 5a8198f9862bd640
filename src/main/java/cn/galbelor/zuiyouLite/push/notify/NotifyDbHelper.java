/*
 * Holds a single open handle to a notice database whose file name is derived from a
 * caller-supplied name. init switches names and opens the file; getDatabase opens it lazily under
 * double-checked locking on a volatile field. The schema is created once, when the file is new.
 */
package cn.galbelor.zuiyouLite.push.notify;

import android.content.Context;

import cn.galbelor.base.BaseApplication;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

/**
 * The local notice database (table new_msg_notify), opened once per name.
 */
public class NotifyDbHelper extends SQLiteOpenHelper {

    /**
     * onUpgrade is empty, so raising this number leaves existing tables exactly as they are.
     */
    private static final int DB_VERSION = 1;

    /**
     * "like" is quoted because LIKE is an SQL keyword; IF NOT EXISTS makes a repeated create
     * harmless.
     */
    private static final String CREATE_NOTIFY = "CREATE TABLE IF NOT EXISTS new_msg_notify ("
            + "notify_id integer,"
            + "owner integer,"
            + "type integer,"
            + "content text,"
            + "brief text,"
            + "has_sound integer,"
            + "has_image integer,"
            + "has_video integer,"
            + "bid integer,"
            + "pid integer,"
            + "rid integer,"
            + "\"like\" integer,"
            + "thumbnail integer,"
            + "image_type integer,"
            + "creator_avatar integer,"
            + "creator_name text,"
            + "creator_id integer,"
            + "update_time integer,"
            + "is_read integer,"
            + "member text,"
            + "notify text"
            + ");";

    /**
     * Used when getDatabase runs before any init, which opens "notify_notify.db".
     */
    private static String dbName = "notify";
    private static volatile SQLiteDatabase INSTANCE;

    /**
     * The file is the name plus "_notify.db"; for example, init("42") opens "42_notify.db".
     */
    private NotifyDbHelper(Context context, String name) {
        super(context, name + "_notify.db", null, DB_VERSION);
    }

    /**
     * Opens the database of the given name; a later getDatabase returns it.
     */
    public static synchronized void init(String name) {
        // Only a change of name closes the open database; calling init again with the same name
        // keeps the existing handle.
        if (INSTANCE != null && !name.equals(dbName)) {
            INSTANCE.close();
            INSTANCE = null;
        }
        // The name is set before getDatabase, so the reopened handle uses the new file.
        dbName = name;
        getDatabase();
    }

    public static SQLiteDatabase getDatabase() {
        if (INSTANCE == null) {
            synchronized (NotifyDbHelper.class) {
                if (INSTANCE == null) {
                    // The application context is used so that the helper does not hold on to any
                    // shorter-lived context.
                    INSTANCE = new NotifyDbHelper(BaseApplication.getAppContext(), dbName).getWritableDatabase();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        db.execSQL(CREATE_NOTIFY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
