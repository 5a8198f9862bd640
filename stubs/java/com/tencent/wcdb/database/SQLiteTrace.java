// Stand-in for WCDB (com.tencent.wcdb.database.SQLiteTrace): callbacks about a database's work.
package com.tencent.wcdb.database;

import java.util.List;

public interface SQLiteTrace {
    void onSQLExecuted(SQLiteDatabase db, String sql, int type, long time);

    /**
     * The stub database calls none of these three callbacks.
     */
    void onConnectionPoolBusy(SQLiteDatabase db, String sql, List<String> requests, String message);

    void onDatabaseCorrupted(SQLiteDatabase db);

    void onConnectionObtained(SQLiteDatabase db, String sql, long waitTime, boolean isPrimary);
}
