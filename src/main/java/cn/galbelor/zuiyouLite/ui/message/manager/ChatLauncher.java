/*
 * Starts the chat screen with a session passed as an Intent extra. openChat reuses a stored
 * session with the other member or builds a new one, refreshes the other member's details and then
 * calls openSession. openSessionFromNotify instead builds its session from a JSON key.
 */
package cn.galbelor.zuiyouLite.ui.message.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.json.notify.NotifySessionJson;
import cn.galbelor.zuiyouLite.push.sender.MessageSender;
import cn.galbelor.zuiyouLite.push.data.ChatRoom;
import cn.galbelor.zuiyouLite.push.data.ChatUser;
import cn.galbelor.zuiyouLite.push.data.XSession;
import cn.galbelor.zuiyouLite.ui.message.ChatActivity;

import com.alibaba.fastjson.JSON;

public final class ChatLauncher {

    public static void openChat(Context context, MemberInfoBean otherMember, boolean isOpenPanelInput) {
        // The signed-in member's info is only used when no stored session exists.
        MemberInfoBean meMember = CacheConfig.getAccountHelper().getMemberInfo();

        // Session type 1 is used both for the lookup and for a new session, so a session built
        // here matches later lookups of the same kind.
        XSession session = MessageSender.querySession(1, otherMember.id);
        if (null == session) {
            // A new session puts the current user in x_mask, starts with an empty room and zero
            // unread and weight, and takes the current time in seconds.
            session = new XSession();
            session.session_type = 1;
            ChatUser chatUser = new ChatUser();
            chatUser.id = meMember.id;
            chatUser.avatar = meMember.avatarId;
            chatUser.gender = meMember.gender;
            chatUser.name = meMember.nickName;
            chatUser.official = meMember.official;
            chatUser.kolInfo = meMember.kolInfo;
            session.x_mask = chatUser;
            ChatRoom chatRoom = new ChatRoom();
            session.x_room = chatRoom;
            session.unread = 0;
            session.weight = 0;
            session.time = System.currentTimeMillis() / 1000;
        }

        // The other member's details are rewritten on every call, even on a stored session, and
        // x_sid becomes that member's id.
        ChatUser chatUser = new ChatUser();
        chatUser.id = otherMember.id;
        chatUser.avatar = otherMember.avatarId;
        chatUser.gender = otherMember.gender;
        chatUser.name = otherMember.nickName;
        chatUser.official = otherMember.official;
        chatUser.kolInfo = otherMember.kolInfo;
        session.x_other = chatUser;
        session.x_sid = chatUser.id;

        openSession(context, session, isOpenPanelInput);
    }

    public static void openSession(Context context, XSession session, boolean isOpenPanelInput) {
        Intent intent = new Intent(context, ChatActivity.class);
        // The cast requires XSession to be Parcelable, since putExtra picks its overload from this
        // type.
        intent.putExtra("session", (Parcelable) session);
        intent.putExtra("_show_keyboard", isOpenPanelInput);

        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openSessionFromNotify(Context context, String key) {
        // An empty key, or JSON that yields no session, returns without opening anything.
        if (TextUtils.isEmpty(key)) return;

        NotifySessionJson notifySessionJson = JSON.parseObject(key, NotifySessionJson.class);
        if (null == notifySessionJson || null == notifySessionJson.session) return;

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("session", (Parcelable) notifySessionJson.session);
        intent.putExtra("random", notifySessionJson.random);
        intent.putExtra("OPEN_FROM_NOTIFICATION", notifySessionJson.fromNotify);

        // With CLEAR_TOP, if a ChatActivity already runs in the task, activities above it are
        // closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
