/*
 * Stores string values under string keys in the "hash" table of the shared database from
 * ZYDatabase. update_data calls get_data to choose between UPDATE and INSERT, and hands a null
 * value to delete_data. Every method does nothing when the key or the database is null.
 */
package cn.galbelor.zuiyouLite.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 以键值对方式存储
 */
public class HashAgent {

    public static final String TABLE_NAME = "hash";

    public static final String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + " ("
            + "\"id\" integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "\"key\" text(64,0),"
            + "\"value\" blob"
            + ");";

    /**
     * Returns false only for a null key or a missing database, and true otherwise, including after
     * a delete.
     */
    public static boolean update_data(String key, String value) {

        SQLiteDatabase db = ZYDatabase.getDatabase();

        if (db == null || key == null) {
            return false;
        }

        if (value == null) {
            delete_data(key);
            return true;
        }

        // The key column has no unique constraint, so this lookup is what keeps one row per key
        // when writing through this method.
        if (get_data(key) != null) {

            ContentValues cv = new ContentValues();
            cv.put("value", value);

            db.update(TABLE_NAME, cv, "key=?", new String[]{key});
        } else {
            ContentValues insertValues = new ContentValues();
            insertValues.put("key", key);
            insertValues.put("value", value);
            db.insert(TABLE_NAME, null, insertValues);
        }

        return true;
    }

    public static void delete_data(String key) {

        SQLiteDatabase db = ZYDatabase.getDatabase();

        if (key == null || db == null) {
            return;
        }

        db.delete(TABLE_NAME, "key=?", new String[]{key});
    }

    public static String get_data(String key) {

        SQLiteDatabase db = ZYDatabase.getDatabase();

        if (key == null || db == null) {
            return null;
        }

        String value = null;

        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where key=?", new String[]{key});

        // Only the first matching row is read, and no match leaves the result null.
        if (cursor.moveToFirst()) {
            value = cursor.getString(cursor.getColumnIndex("value"));
        }

        cursor.close();

        return value;
    }
}
