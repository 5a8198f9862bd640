/*
 * Robolectric tests of the 消息 tab and of how chat sessions are stored. The shared server is
 * started once for the class. The first test sets the account id to 4242, stores a one-to-one
 * session with Bob holding one message, and hosts FragmentMessage in a plain FragmentActivity. It
 * checks that the three page titles are visible, then switches the pager to the chat page and
 * expects Bob and the message text. The second test stores sessions of types 1 and 2 with the same
 * ids and checks that each keeps only its own message. idle lets background and main-thread work
 * run; collect gathers visible texts.
 */
package cn.galbelor.zuiyouLite.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.push.data.ChatRoom;
import cn.galbelor.zuiyouLite.push.data.ChatUser;
import cn.galbelor.zuiyouLite.push.data.PushMessage;
import cn.galbelor.zuiyouLite.push.data.XSession;
import cn.galbelor.zuiyouLite.push.sender.MessageSender;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job "the 消息 tab": its three pages, and the chat list on 私信 with the stored session. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMessageTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    /**
     * Eight rounds of a real 50 ms sleep, so background threads can finish, then 200 ms of main
     * looper time, so posted and delayed main-thread work runs: about 400 ms real and 1.6 s of
     * looper time in all.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void tabsAndChatList() throws Exception {
        // The account id is set to 4242, the same value used as the session's x_mask id below, and
        // saved before the session is stored.
        CacheConfig.getAccountHelper().setMid(4242);
        CacheConfig.getAccountHelper().save();
        XSession session = new XSession();
        session.session_type = 1;
        session.x_mask = new ChatUser();
        session.x_mask.id = 4242;
        session.x_other = new ChatUser();
        session.x_other.id = 9;
        session.x_other.name = "Bob";
        session.x_sid = 9;
        session.x_room = new ChatRoom();
        PushMessage message = new PushMessage();
        message.mcontent = "see you";
        message.time = 1700000000;
        // The third argument is 1, the same value as session_type.
        MessageSender.send(session, message, 1);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views exist before idling.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentMessage()).commitNow();
        idle();
        List<String> texts = new ArrayList<>();
        collect(host.getWindow().getDecorView(), texts);
        // All three titles must be present in one collection pass.
        assertTrue(texts.toString(), texts.contains("提醒") && texts.contains("评论") && texts.contains("私信"));

        ((ViewPager) host.findViewById(R.id.msg_viewpager)).setCurrentItem(FragmentMessage.SELECT_MESSAGE_CHAT);
        idle();
        texts.clear();
        collect(host.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Bob") && texts.contains("see you"));
    }

    /** An anonymous session with a member keeps its messages apart from the one-to-one session with the same member. */
    @Test
    public void anAnonymousSessionKeepsItsOwnMessages() {
        // Both types use x_mask id 4242 and x_sid 9, so only the type tells the two sessions
        // apart.
        for (int type = 1; type <= 2; type++) {
            XSession session = new XSession();
            session.session_type = type;
            session.x_mask = new ChatUser();
            session.x_mask.id = 4242;
            session.x_sid = 9;
            PushMessage message = new PushMessage();
            message.mcontent = "message " + type;
            MessageSender.send(session, message, type);
        }
        for (int type = 1; type <= 2; type++) {
            // Takes the first stored session of each type; exactly one message with that type's
            // text shows the two sessions were not merged.
            List<PushMessage> messages = MessageSender.queryMessages(MessageSender.querySessions(type).get(0));
            assertEquals(1, messages.size());
            assertEquals("message " + type, messages.get(0).mcontent);
        }
    }

    static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with all its children, so texts inside
        // hidden containers are not collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
