// Stand-in for WCDB (com.tencent.wcdb.database.SQLiteDatabase; WCDB itself is native): the same calls on
// android.database.sqlite.SQLiteDatabase.
package com.tencent.wcdb.database;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.CursorWrapper;

public class SQLiteDatabase {

    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;
    private SQLiteTrace traceCallback;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The factory argument is ignored here, whereas WCDB uses a given factory to build the cursors
     * of queries.
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
    }

    public void setTraceCallback(SQLiteTrace callback) {
        traceCallback = callback;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        long begin = System.currentTimeMillis();
        Cursor cursor = new CursorWrapper(db.rawQuery(sql, selectionArgs));
        traceExecuted(sql, begin);
        return cursor;
    }

    /**
     * Each argument is bound as its String.valueOf text here, whereas WCDB binds numbers and blobs
     * with their own types; a byte[] becomes its object text.
     */
    public Cursor rawQuery(String sql, Object[] bindArgs) {
        String[] args = null;
        if (bindArgs != null) {
            args = new String[bindArgs.length];
            for (int i = 0; i < bindArgs.length; i++) {
                args[i] = bindArgs[i] == null ? null : String.valueOf(bindArgs[i]);
            }
        }
        return rawQuery(sql, args);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy) {
        return new CursorWrapper(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        long begin = System.currentTimeMillis();
        db.execSQL(sql);
        traceExecuted(sql, begin);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        long begin = System.currentTimeMillis();
        db.execSQL(sql, bindArgs);
        traceExecuted(sql, begin);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public String getPath() {
        return db.getPath();
    }

    public void close() {
        db.close();
    }

    /**
     * The type passed is always 0 here, whereas WCDB reports the kind of statement; only rawQuery
     * and execSQL reach this, so query, insert, replace, update and delete go untraced.
     */
    private void traceExecuted(String sql, long begin) {
        if (traceCallback != null) {
            traceCallback.onSQLExecuted(this, sql, 0, System.currentTimeMillis() - begin);
        }
    }
}
