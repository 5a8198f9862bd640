// Stand-in for WCDB (com.tencent.wcdb.CursorWrapper): gives a platform cursor the WCDB cursor type.
package com.tencent.wcdb;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {
    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
