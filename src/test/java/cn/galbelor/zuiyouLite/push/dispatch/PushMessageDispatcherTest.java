/*
 * Drives the push dispatcher with hand-built JSON and checks the effects. Command pushes upload
 * the client environment, the packet log or the runtime log. A reset command clears saved sessions
 * of the named type and reports it. A like push posts a notification whose tap, fed into
 * MainActivity, starts the likes screen. push wraps each payload into the list shape given to
 * PushMessage.parse, and waitFor polls the shared server's record store for the endpoint each
 * command should hit.
 */
package cn.galbelor.zuiyouLite.push.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.push.data.ChatUser;
import cn.galbelor.zuiyouLite.push.data.XSession;
import cn.galbelor.zuiyouLite.push.sender.MessageSender;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;
import cn.galbelor.zuiyouLite.ui.message.like.ActivityLike;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import cn.melsania.push.PushCenter;
import cn.melsania.push.PushMessage;

import com.alibaba.fastjson.JSON;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job "server-triggered log upload and session reset": push commands run the log task and the reset, and report to the
 * server; a like push's notification opens the likes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageDispatcherTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    /**
     * Returns the first record at the path, retrying 50 times with 100 ms sleeps (about 5
     * seconds). It returns null on timeout so each caller can assert with its own message.
     */
    private static Store.Record waitFor(StandInServer server, String path) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            // Locks the store while iterating, because the server adds records from its own
            // thread.
            synchronized (server.store()) {
                for (Store.Record record : server.store().records) {
                    if (record.path.equals(path)) return record;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void push(String data) {
        // Puts the data object as the single entry of a "list" array. The channel id 1 and the
        // source "gt" are passed to both parse and dispatch.
        PushCenter.getInstance().dispatchMessage(1, "gt", PushMessage.parse(JSON.parseObject("{\"list\":[{\"data\":" + data + "}]}"), "gt"));
    }

    @Test
    public void logUploadAndSessionReset() throws Exception {
        // A type 40 push with cmd type 3 should upload the client environment. The opid is echoed
        // in the body so each upload can be told apart.
        push("{\"type\":40,\"cmd\":{\"opid\":\"op-1\",\"type\":3}}");
        Store.Record env = waitFor(server, "/applog/store_client_env");
        assertTrue("client env uploaded", env != null);
        assertTrue(String.valueOf(env.body), String.valueOf(env.body).contains("op-1"));
        // packet log (1) and runtime log (2): zipped and uploaded
        push("{\"type\":40,\"cmd\":{\"opid\":\"op-3\",\"type\":1}}");
        Store.Record packets = waitFor(server, "/applog/store_client_data");
        assertTrue("packet log uploaded", packets != null && String.valueOf(packets.body).contains("op-3"));
        push("{\"type\":40,\"cmd\":{\"opid\":\"op-4\",\"type\":2}}");
        Store.Record runtime = waitFor(server, "/applog/store_client_log");
        assertTrue("runtime log uploaded", runtime != null && String.valueOf(runtime.body).contains("op-4"));

        // Saves one session of type 1 so the reset below has something to clear. The count check
        // first proves the save landed.
        XSession session = new XSession();
        session.session_type = 1;
        session.x_mask = new ChatUser();
        session.x_sid = 7;
        MessageSender.saveSession(session);
        assertEquals(1, MessageSender.querySessions(1).size());
        // A type 41 push naming session_type 1 should report to dev_reset_push and leave no
        // sessions of that type.
        push("{\"type\":41,\"cmd\":{\"opid\":\"op-2\",\"type\":2,\"session_type\":1}}");
        Store.Record reset = waitFor(server, "/applog/dev_reset_push");
        assertTrue("reset reported", reset != null);
        assertTrue(String.valueOf(reset.body), String.valueOf(reset.body).contains("op-2"));
        // Checked only after the reset report has been seen.
        assertEquals(0, MessageSender.querySessions(1).size());
    }

    @Test
    public void likeNotificationOpensTheLikes() throws Exception {
        // Logs in before the like push, the state in which the test expects a notification.
        SocialTests.login("13800000002", "wang123");
        push("{\"type\":24,\"aps\":{\"aps\":{\"alert\":{\"body\":\"有人赞了你的帖子\"}}}}");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification and reads the intent saved in its content
        // PendingIntent, which is what a tap would deliver.
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Starting MainActivity with that intent plays the tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        boolean likes = false;
        // Drains every activity MainActivity started, since the likes screen need not be the
        // first. The flag is set if any started activity targets ActivityLike.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            likes |= i.getComponent() != null && ActivityLike.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue("the tap opens the likes", likes);
    }
}
