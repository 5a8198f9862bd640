package cn.galbelor.zuiyouLite.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.push.data.ChatRoom;
import cn.galbelor.zuiyouLite.push.data.ChatUser;
import cn.galbelor.zuiyouLite.push.data.PushMessage;
import cn.galbelor.zuiyouLite.push.data.XSession;
import cn.galbelor.zuiyouLite.push.sender.MessageSender;
import cn.galbelor.zuiyouLite.server.StandInServer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job "send a chat message and resend a failed one": a send the server cannot take is kept as failed with its resend button. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void failedSendShowsResend() throws Exception {
        StandInServer server = StandInServer.start(0);
        ApiUrls.setBaseUrl(server.baseUrl());
        server.stop();

        XSession session = new XSession();
        session.session_type = 1;
        session.x_mask = new ChatUser();
        session.x_mask.id = 1;
        session.x_other = new ChatUser();
        session.x_other.id = 2;
        session.x_other.name = "Bob";
        session.x_sid = 2;
        session.x_room = new ChatRoom();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("session", (Parcelable) session);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.chat_input)).setText("hi Bob");
        activity.findViewById(R.id.chat_send).performClick();
        idle();

        List<PushMessage> stored = MessageSender.queryMessages(session);
        assertEquals(1, stored.size());
        assertEquals("hi Bob", stored.get(0).mcontent);
        assertEquals(2, stored.get(0).msent_status);
        RecyclerView list = activity.findViewById(R.id.chat_list);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.resend).getVisibility());
    }
}
