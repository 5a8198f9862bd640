/*
 * Parses a push payload of the form {list: [{data: {...}}]} and routes each entry by its numeric
 * "type". Chat entries are turned into a session and a message and recorded through MessageSender,
 * which persists both; afterwards the badge counts are redispatched and a NotifyChangedEvent is
 * posted. Log and debug commands pass their "cmd" string to DebugLogCollector unchanged.
 */
package cn.galbelor.zuiyouLite.push.dispatch;

import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.cache.DataManager;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.push.blacklist.PushBlacklist;
import cn.galbelor.zuiyouLite.push.data.ChatRoom;
import cn.galbelor.zuiyouLite.push.data.ChatUser;
import cn.galbelor.zuiyouLite.push.data.PushMessage;
import cn.galbelor.zuiyouLite.push.data.XSession;
import cn.galbelor.zuiyouLite.push.event.NotifyChangedEvent;
import cn.galbelor.zuiyouLite.push.sender.MessageSender;
import cn.galbelor.zuiyouLite.ui.debug.log.DebugLogCollector;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;

/**
 * The push messages that are not notices: chat messages (data type 30) go to the chat store, log
 * collection (40) and session reset (41) commands (their "cmd" object) go to DebugLogCollector.
 * Other types are ignored.
 */
public class PushMessageDispatcher {

    public static final int TYPE_CHAT = 30;
    public static final int TYPE_LOG_COLLECT = 40;
    public static final int TYPE_DEBUG_PROCESS = 41;

    public static void dispatch(String payload) {
        // A payload that parses to null, or has no "list" array, is dropped whole.
        JSONObject object = JSON.parseObject(payload);
        JSONArray messages = object == null ? null : object.getJSONArray("list");
        if (messages == null) {
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            // Entries without a "data" object are skipped and the loop goes on with the next one.
            JSONObject data = messages.getJSONObject(i).getJSONObject("data");
            if (data == null) {
                continue;
            }
            // getIntValue gives 0 for a missing "type", which matches no case, so such entries are
            // ignored.
            switch (data.getIntValue("type")) {
                case TYPE_CHAT:
                    receiveChat(data);
                    break;
                case TYPE_LOG_COLLECT:
                    // The "cmd" value is passed as read; it is null when the key is absent.
                    DebugLogCollector.startCollection(data.getString("cmd"));
                    break;
                case TYPE_DEBUG_PROCESS:
                    DebugLogCollector.startDebugProcess(data.getString("cmd"));
                    break;
            }
        }
    }

    /**
     * data: {session_type, from: {id, name, avatar, gender, official}, msg: {id, type, content,
     * time}}. Messages from blocked members are dropped.
     */
    private static void receiveChat(JSONObject data) {
        JSONObject from = data.getJSONObject("from");
        JSONObject msg = data.getJSONObject("msg");
        // A missing "id" reads as 0, so the blacklist is asked about member 0 in that case.
        if (from == null || msg == null || PushBlacklist.contains(from.getLongValue("id"))) {
            return;
        }
        // A missing or zero session_type becomes 1 (one-to-one); for example, a session_type of 2
        // stays 2.
        int sessionType = data.getIntValue("session_type") == 0 ? 1 : data.getIntValue("session_type");
        // Looks for an existing session by type and sender id, so a member's one-to-one and
        // anonymous sessions stay apart.
        XSession session = MessageSender.querySession(sessionType, from.getLongValue("id"));
        if (session == null) {
            // A new session takes the own profile from the cached member info; without it only the
            // user id is filled in.
            MemberInfoBean me = CacheConfig.getAccountHelper().getMemberInfo();
            session = new XSession();
            session.session_type = sessionType;
            ChatUser self = new ChatUser();
            if (me != null) {
                self.id = me.id;
                self.avatar = me.avatarId;
                self.gender = me.gender;
                self.name = me.nickName;
                self.official = me.official;
                self.kolInfo = me.kolInfo;
            } else {
                self.id = CacheConfig.getAccountHelper().getUserId();
            }
            session.x_mask = self;
            // Matches the empty room that one-to-one sessions carry.
            session.x_room = new ChatRoom();
        }
        // The other side is rebuilt from each incoming message, so name, avatar, gender and
        // official follow the latest payload; kolInfo is not set here.
        ChatUser other = new ChatUser();
        other.id = from.getLongValue("id");
        other.name = from.getString("name");
        other.avatar = from.getLongValue("avatar");
        other.gender = from.getIntValue("gender");
        other.official = from.getIntValue("official");
        session.x_other = other;
        session.x_sid = other.id;
        // The increment is persisted because MessageSender.send below stores the session along
        // with the message.
        session.unread++;

        PushMessage message = new PushMessage();
        message.pushID = msg.getLongValue("id");
        // A missing or zero message type is treated as 1, text.
        message.type = msg.getIntValue("type") == 0 ? 1 : msg.getIntValue("type");
        message.mcontent = msg.getString("content");
        // Time is in seconds; when the payload gives 0 or none, the current time is used, as
        // milliseconds divided by 1000.
        message.time = msg.getLongValue("time") > 0 ? msg.getLongValue("time") : System.currentTimeMillis() / 1000;
        message.muid = other.id;
        message.mavatar = String.valueOf(other.avatar);
        message.mname = other.name;
        // The server id doubles as the local id, so a redelivered push with the same id replaces
        // the stored message instead of adding a second copy.
        MessageSender.send(session, message, message.pushID);

        // Counts are redispatched only after the message and its unread increment are stored, so
        // badge readers see the new total.
        DataManager.getInstance().dispatchNotifyCount();
        EventBus.getDefault().post(new NotifyChangedEvent());
    }
}
