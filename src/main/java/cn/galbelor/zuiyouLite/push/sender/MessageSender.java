package cn.galbelor.zuiyouLite.push.sender;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.push.data.PushMessage;
import cn.galbelor.zuiyouLite.push.data.XSession;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The chat sessions and their messages kept on this device, one entry per session id (see
 * sessionIdOf; an anonymous session with a member has an id of its own). Messages are stored as
 * the sender records them, with their send state.
 */
public class MessageSender {

    private static final String PREFS = "chat_sessions";

    private static SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The session id of a pair of members; the same in both directions.
     */
    public static int sessionIdOf(long selfId, long otherId) {
        return (Math.min(selfId, otherId) + "_" + Math.max(selfId, otherId)).hashCode();
    }

    private static int sessionIdOf(XSession session) {
        long self = session.x_mask == null ? 0 : session.x_mask.id;
        int id = sessionIdOf(self, session.x_sid);
        return session.isAnonymous() ? (id + "_anonymous").hashCode() : id;
    }

    private static synchronized JSONObject load(int sessionId) {
        String text = prefs().getString(String.valueOf(sessionId), null);
        return text == null ? null : JSON.parseObject(text);
    }

    private static synchronized void store(XSession session, List<PushMessage> messages) {
        JSONObject entry = new JSONObject();
        entry.put("session", session);
        entry.put("messages", messages);
        prefs().edit().putString(String.valueOf(sessionIdOf(session)), entry.toJSONString()).commit();
    }

    /**
     * The stored session of this type with the other member, or null.
     */
    public static synchronized XSession querySession(int sessionType, long otherId) {
        for (XSession session : querySessions(sessionType)) {
            if (session.x_sid == otherId) {
                return session;
            }
        }
        return null;
    }

    /**
     * The stored sessions of one type, the newest first.
     */
    public static synchronized List<XSession> querySessions(int sessionType) {
        List<XSession> sessions = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            JSONObject object = JSON.parseObject(String.valueOf(entry.getValue()));
            XSession session = object.getObject("session", XSession.class);
            if (session != null && session.session_type == sessionType) {
                sessions.add(session);
            }
        }
        Collections.sort(sessions, new Comparator<XSession>() {
            @Override
            public int compare(XSession o1, XSession o2) {
                return Long.compare(o2.time, o1.time);
            }
        });
        return sessions;
    }

    /**
     * The messages of a session, the oldest first.
     */
    public static synchronized List<PushMessage> queryMessages(XSession session) {
        JSONObject entry = load(sessionIdOf(session));
        if (entry == null || entry.getJSONArray("messages") == null) {
            return new ArrayList<>();
        }
        return entry.getJSONArray("messages").toJavaList(PushMessage.class);
    }

    /**
     * Records a message of the session under its id msgId: a new id is added at the end, a known
     * one is replaced (a resend or a send result). The session takes the message's time and text.
     */
    public static synchronized void send(XSession session, PushMessage message, long msgId) {
        List<PushMessage> messages = queryMessages(session);
        message.mmessageID = msgId;
        boolean replaced = false;
        for (int i = 0; i < messages.size(); i++) {
            PushMessage old = messages.get(i);
            if (old.mmessageID == msgId || (message.pushID != 0 && old.pushID == message.pushID)) {
                messages.set(i, message);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            messages.add(message);
        }
        if (message.time > 0) {
            session.time = message.time;
        }
        session.last_msg = message.mcontent;
        store(session, messages);
    }

    /**
     * Saves the session's own fields (unread count, time) with its messages unchanged.
     */
    public static synchronized void saveSession(XSession session) {
        store(session, queryMessages(session));
    }

    /**
     * Sets the unread count of every session of this type to 0; returns how many were unread.
     */
    public static synchronized int clearUnread(int sessionType) {
        int count = 0;
        for (XSession session : querySessions(sessionType)) {
            if (session.unread > 0) {
                count += session.unread;
                session.unread = 0;
                saveSession(session);
            }
        }
        return count;
    }

    /**
     * Removes every session. 1 on success, -1 on an exception.
     */
    public static synchronized int resetAllSessions() {
        try {
            prefs().edit().clear().commit();
            return 1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Removes the sessions of one type; only types 1 and 2 exist, any other gives -2.
     */
    public static synchronized int resetSessionsOfType(int sessionType) {
        if (sessionType != 1 && sessionType != 2) {
            return -2;
        }
        try {
            SharedPreferences.Editor editor = prefs().edit();
            for (XSession session : querySessions(sessionType)) {
                editor.remove(String.valueOf(sessionIdOf(session)));
            }
            editor.commit();
            return 1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Removes one session by its id. 1 on success, -1 on an exception.
     */
    public static synchronized int resetSession(int sessionId) {
        try {
            prefs().edit().remove(String.valueOf(sessionId)).commit();
            return 1;
        } catch (Exception e) {
            return -1;
        }
    }
}
