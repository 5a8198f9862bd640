/*
 * Stores notification messages in the new_msg_notify table, keyed by owner, and reads, deletes and
 * marks them read. save writes a NotifyMessage, then refreshes and dispatches the notify count and
 * posts a NotifyChangedEvent so listeners see the new row. queryNotifies and markAllRead share
 * queryCursor, so both see the same rows for an owner: unread first, newest first, at most 200.
 * Each method gets the database from NotifyDbHelper and closes every cursor it opens, either in a
 * finally block or before returning.
 */
package cn.galbelor.zuiyouLite.push.notify;

import android.content.ContentValues;
import android.util.Log;

import cn.galbelor.zuiyouLite.common.cache.DataManager;
import cn.galbelor.zuiyouLite.push.event.NotifyChangedEvent;

import com.alibaba.fastjson.JSONObject;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Static-only and stateless; each call works directly on the database that NotifyDbHelper returns.
 */
public class NotifyDao {

    /**
     * Copies every message field into its column. member and notify are stored as their JSON text,
     * which queryNotifies reads back as bytes and decodes as UTF-8. Both must be non-null, since
     * toJSONString is called on them.
     */
    static void save(NotifyMessage notify) {
        ContentValues cv = new ContentValues();
        cv.put("notify_id", notify.notifyId);
        cv.put("owner", notify.owner);
        cv.put("type", notify.type);
        cv.put("content", notify.content);
        cv.put("brief", notify.brief);
        cv.put("has_sound", notify.hasSound);
        cv.put("has_image", notify.hasImage);
        cv.put("has_video", notify.hasVideo);
        cv.put("bid", notify.bid);
        cv.put("pid", notify.pid);
        cv.put("rid", notify.rid);
        cv.put("like", notify.likes);
        cv.put("thumbnail", notify.thumbnail);
        cv.put("image_type", notify.imageType);
        cv.put("creator_avatar", notify.creatorAvatar);
        cv.put("creator_name", notify.creatorName);
        cv.put("creator_id", notify.creatorId);
        cv.put("update_time", notify.updateTime);
        cv.put("is_read", notify.isRead);
        cv.put("member", notify.member.toJSONString());
        cv.put("notify", notify.notify.toJSONString());

        // this notify id keeps a single row per owner, updated in place
        if (notify.notifyId == 1010101010L) {
            updateOrInsert(notify, cv);
        } else {
            insertNotify(cv);
        }

        // Counts are refreshed only after the row is written, so the dispatched count includes it.
        DataManager.getInstance().refreshNotifyCount();
        DataManager.getInstance().dispatchNotifyCount();

        // post notify-changed event
        org.greenrobot.eventbus.EventBus.getDefault().post((new NotifyChangedEvent()));
    }

    /**
     * The result of db.insert is not checked, so save refreshes counts and posts the event even
     * when no row was added.
     */
    private static void insertNotify(ContentValues cv) {
        SQLiteDatabase db = NotifyDbHelper.getDatabase();
        db.insert("new_msg_notify", null, cv);
    }

    /**
     * Looks for this owner's row with the fixed id. If none is found it inserts; otherwise it
     * updates the matched row with every column in cv. A null cursor means nothing is written.
     */
    private static void updateOrInsert(NotifyMessage notify, ContentValues cv) {

        SQLiteDatabase db = NotifyDbHelper.getDatabase();

        // The owner is concatenated into the selection; as a long it puts only a number into the
        // SQL.
        Cursor c = db.rawQuery(

                android.arch.persistence.db.SupportSQLiteQueryBuilder.builder("new_msg_notify")
                        .selection("notify_id=1010101010 and owner=" + notify.owner, null)
                        .columns(new String[]{"member",
                                "like",
                                "creator_avatar",
                                "creator_name",
                                "creator_id",
                                "is_read"})
                        .create()
                        .getSql(),
                null);

        if (c != null) {
            try {
                if (c.getCount() == 0) {
                    insertNotify(cv);
                } else {

                    cv.put("creator_avatar", notify.creatorAvatar);
                    cv.put("creator_name", notify.creatorName);
                    cv.put("creator_id", notify.creatorId);
                    cv.put("member", notify.member.toJSONString());
                    cv.put("is_read", notify.isRead);

                    db.update(
                            "new_msg_notify",
                            cv,
                            "notify_id=? and owner=?",
                            new String[]{String.valueOf(notify.notifyId), String.valueOf(notify.owner)});
                }
            } finally {
                if (!c.isClosed()) {
                    c.close();
                }
            }
        }

    }

    /**
     * Returns null only when the cursor is null; otherwise it returns a list, which is empty if
     * the owner has no rows. Flags stored as integers read back true only when they equal exactly
     * 1.
     */
    public static List<NotifyMessage> queryNotifies(long owner) {

        Cursor c = queryCursor(owner);

        if (c == null) {
            return null;
        }

        List<NotifyMessage> notifies = new ArrayList<>(c.getCount());

        try {

            while (c.moveToNext()) {

                long notifyId = c.getLong(c.getColumnIndex("notify_id"));
                long owner_ = c.getLong(c.getColumnIndex("owner"));
                int type = c.getInt(c.getColumnIndex("type"));

                byte[] member = c.getBlob(c.getColumnIndex("member"));
                // member and notify come back as blobs and are decoded as UTF-8 before fastjson
                // parses them.
                JSONObject memberJson = JSONObject.parseObject(new String(member, Charset.forName("UTF-8")));

                byte[] notify = c.getBlob(c.getColumnIndex("notify"));
                JSONObject notifyJson = JSONObject.parseObject(new String(notify, Charset.forName("UTF-8")));

                String content = c.getString(c.getColumnIndex("content"));
                String brief = c.getString(c.getColumnIndex("brief"));

                boolean hasImage = c.getInt(c.getColumnIndex("has_image")) == 1;
                boolean hasVideo = c.getInt(c.getColumnIndex("has_video")) == 1;
                boolean hasSound = c.getInt(c.getColumnIndex("has_sound")) == 1;
                long bid = c.getLong(c.getColumnIndex("bid"));
                long pid = c.getLong(c.getColumnIndex("pid"));
                long rid = c.getLong(c.getColumnIndex("rid"));
                int likes = c.getInt(c.getColumnIndex("like"));
                long thumbnail = c.getLong(c.getColumnIndex("thumbnail"));
                int imageType = c.getInt(c.getColumnIndex("image_type"));

                String creatorName = c.getString(c.getColumnIndex("creator_name"));
                long creatorAvatar = c.getLong(c.getColumnIndex("creator_avatar"));
                long creatorId = c.getLong(c.getColumnIndex("creator_id"));

                boolean isRead = c.getInt(c.getColumnIndex("is_read")) == 1;
                long updateTime = c.getLong(c.getColumnIndex("update_time"));


                // The content column goes to setBrief and the brief column to setContent.
                // NotifyMessage's constructor crosses them back, so the built message's content
                // holds the content column. For example, content "hi" becomes builder brief "hi"
                // and then message content "hi".
                NotifyMessage m = new NotifyMessage.Builder()
                        .setNotify(notifyJson)
                        .setMember(memberJson)
                        .setNotifyId(notifyId)
                        .setType(type)
                        .setOwner(owner_)
                        .setBrief(content)
                        .setContent(brief)
                        .setHasImage(hasImage)
                        .setHasVideo(hasVideo)
                        .setHasSound(hasSound)
                        .setBid(bid)
                        .setPid(pid)
                        .setRid(rid)
                        .setLikes(likes)
                        .setThumbnail(thumbnail)
                        .setImageType(imageType)
                        .setCreatorName(creatorName)
                        .setCreatorAvatar(creatorAvatar)
                        .setCreatorId(creatorId)
                        .setRead(isRead)
                        .setUpdateTime(updateTime)
                        .build();
                notifies.add(m);

            }

        } finally {
            if (!c.isClosed()) {
                c.close();
            }
        }

        return notifies;
    }

    private static Cursor queryCursor(long owner) {
        SQLiteDatabase db = NotifyDbHelper.getDatabase();

        // The orderBy puts unread rows first: is_read>0 is 0 for unread and 1 for read, so the
        // ascending sort places unread rows ahead of read ones. Within each group, newer
        // update_time comes first. The limit of 200 applies to both queryNotifies and markAllRead.
        Cursor c = db.rawQuery(

                android.arch.persistence.db.SupportSQLiteQueryBuilder.builder("new_msg_notify")
                        .selection("owner=" + owner, null)
                        .columns(new String[]{
                                "notify_id",
                                "owner",
                                "type",
                                "content",
                                "brief",
                                "has_sound",
                                "has_image",
                                "has_video",
                                "bid",
                                "pid",
                                "rid",
                                "like",
                                "thumbnail",
                                "image_type",
                                "creator_avatar",
                                "creator_name",
                                "creator_id",
                                "update_time",
                                "is_read",
                                "member",
                                "notify"
                        })
                        .orderBy("is_read>0,update_time desc")
                        .limit(String.valueOf(200))
                        .create()
                        .getSql(),
                null);

        return c;
    }

    /**
     * True when at least one row with this owner and id was deleted, false when none matched.
     */
    public static boolean deleteNotify(long owner, long id) {
        SQLiteDatabase db = NotifyDbHelper.getDatabase();
        return db.delete("new_msg_notify",
                "owner=? and notify_id=? ",
                new String[]{String.valueOf(owner), String.valueOf(id)}) > 0;
    }

    public static boolean markRead(long owner, long id) {
        Log.d("thread", Thread.currentThread().getName());
        SQLiteDatabase db = NotifyDbHelper.getDatabase();
        // Checks that the row exists before updating; a missing row returns false with no write.
        // The update sets is_read to 1 even if the row is already read, and SQLite counts matched
        // rows, so a second call still returns true.
        Cursor c = db.rawQuery(
                android.arch.persistence.db.SupportSQLiteQueryBuilder.builder("new_msg_notify")
                        .selection("notify_id=" + id + " and owner=" + owner, null)
                        .columns(new String[]{"is_read"})
                        .create()
                        .getSql(),
                null);

        if (c == null) {
            return false;
        }

        if (c.getCount() == 0) {
            if (!c.isClosed()) {
                c.close();
            }
            return false;
        }

        try {
            ContentValues cv = new ContentValues();
            cv.put("is_read", 1);
            return db.update(
                    "new_msg_notify",
                    cv,
                    "owner=? and notify_id=? ",
                    new String[]{String.valueOf(owner), String.valueOf(id)})
                    > 0;
        } finally {
            if (!c.isClosed()) {
                c.close();
            }
        }
    }

    public static boolean markAllRead(long owner) {

        // Marks each row queryCursor returns with one update per notify_id, so only the first 200
        // in its order are touched. Unread rows sort first, so up to 200 unread rows are covered.
        Cursor cursor = queryCursor(owner);

        if (cursor == null) {
            return false;
        }

        // An owner with no rows returns true. Any update that changes no row makes the result
        // false, but the remaining rows are still updated.
        boolean failed = false;
        SQLiteDatabase db = NotifyDbHelper.getDatabase();

        try {
            while (cursor.moveToNext()) {
                long nid = cursor.getLong(cursor.getColumnIndex("notify_id"));

                ContentValues cv = new ContentValues();
                cv.put("is_read", 1);
                int i = db.update(
                        "new_msg_notify",
                        cv,
                        "owner=? and notify_id=? ",
                        new String[]{String.valueOf(owner), String.valueOf(nid)});
                // any row that did not update makes the whole call fail
                failed = failed || i <= 0;
            }
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return !failed;

    }
}
