/*
 * Opens one shared writable database through ZYDBHelper on first use and hands it to callers such
 * as HashAgent. close releases it, and the next getDatabase call opens it again.
 */
package cn.galbelor.zuiyouLite.database;

import cn.galbelor.base.BaseApplication;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteTrace;

import java.util.List;

public class ZYDatabase {

    /**
     * Volatile, so the double-checked lock in getDatabase makes the opened instance visible to
     * other threads.
     */
    private static volatile SQLiteDatabase INSTANCE;

    public static SQLiteDatabase getDatabase(){

        if (INSTANCE == null) {
            synchronized (ZYDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ZYDBHelper(BaseApplication.getAppContext()).getWritableDatabase();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The user argument is not used, and the call only makes the database open early.
     */
    public static synchronized void init(String user) {
        getDatabase();
    }

    public static void close() {
        if (INSTANCE != null) {
            INSTANCE.close();
            INSTANCE = null;
        }
    }

    private static SQLiteTrace mSQLiteTrace = new SQLiteTrace() {
        @Override
        public void onDatabaseCorrupted(SQLiteDatabase sqLiteDatabase) {

        }

        @Override
        public void onSQLExecuted(SQLiteDatabase sqLiteDatabase, String s, int i, long l) {

        }

        @Override
        public void onConnectionObtained(SQLiteDatabase sqLiteDatabase, String s, long l, boolean b) {

        }

        @Override
        public void onConnectionPoolBusy(SQLiteDatabase sqLiteDatabase, String s, List<String> list, String s1) {

        }
    };
}
