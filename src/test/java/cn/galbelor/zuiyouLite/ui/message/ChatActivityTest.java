package cn.galbelor.zuiyouLite.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.push.data.PushMessage;
import cn.galbelor.zuiyouLite.push.data.XSession;
import cn.galbelor.zuiyouLite.push.sender.MessageSender;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.message.manager.ChatLauncher;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job "send a chat message and resend a failed one": the server stores a sent message; one it refuses stays failed with its resend button. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    /** Opens the chat with the member as the member page's message button does, and sends a text. */
    private static ChatActivity send(Activity from, long memberId, String text) throws Exception {
        MemberInfoBean other = new MemberInfoBean();
        other.id = memberId;
        other.nickName = "Bob";
        ChatLauncher.openChat(from, other, false);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
        // 1 = sending, until the server answers
        for (int i = 0; i < 100 && last(chat).msent_status == 1; i++) {
            SocialTests.settle(100);
        }
        SocialTests.settle(100);
        return chat;
    }

    /** The last message the chat store holds for the chat's session. */
    private static PushMessage last(ChatActivity chat) {
        List<PushMessage> stored = MessageSender.queryMessages((XSession) chat.getIntent().getParcelableExtra("session"));
        return stored.get(stored.size() - 1);
    }

    @Test
    public void sendAndFailedSend() throws Exception {
        SocialTests.login("13800000002", "wang123");
        Activity member = Robolectric.buildActivity(Activity.class).setup().get();

        ChatActivity chat = send(member, 1001, "hi orange");
        Store.ChatMessage stored = server.store().chats.get(server.store().chats.size() - 1);
        assertEquals(1002, stored.from);
        assertEquals(1001, stored.to);
        assertEquals("hi orange", stored.content);
        PushMessage sent = last(chat);
        assertEquals(0, sent.msent_status);
        assertEquals(stored.id, sent.pushID);

        // no such member: the server refuses, the message stays with its resend button
        ChatActivity failed = send(member, 987654321L, "anyone?");
        assertEquals(2, last(failed).msent_status);
        RecyclerView list = failed.findViewById(R.id.chat_list);
        View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.resend).getVisibility());
    }
}
