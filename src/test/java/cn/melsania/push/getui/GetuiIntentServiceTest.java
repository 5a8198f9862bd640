/*
 * Runs the push receiver end to end under Robolectric: each test hands a JSON payload straight to
 * GetuiIntentService.onReceiveMessageData as a GTTransmitMessage, then checks what NotifyDao or
 * MessageSender stored. The comment-notice test also mounts FragmentNotify in a bare
 * FragmentActivity. It reads the visible texts of the view tree through collect, and presses rows
 * and the delete button found by click. Each UI wait is a loop with a fixed number of idle rounds,
 * each mixing real sleeps with main-looper time, so a condition that never holds fails an
 * assertion instead of hanging. setUp saves OWNER as the account before each test, and that same
 * id is the payload's oid and the key of every notice query.
 */
package cn.melsania.push.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.push.data.XSession;
import cn.galbelor.zuiyouLite.push.notify.NotifyDao;
import cn.galbelor.zuiyouLite.push.notify.NotifyMessage;
import cn.galbelor.zuiyouLite.push.sender.MessageSender;
import cn.galbelor.zuiyouLite.ui.message.notify.FragmentNotify;

import com.igexin.sdk.message.GTTransmitMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job "receive a push": a Getui payload with a comment notice lands in the local notices and shows on the 评论 page (open, delete); a chat message lands in the chat sessions. */
@RunWith(RobolectricTestRunner.class)
public class GetuiIntentServiceTest {
    /**
     * Account id saved in setUp; the comment payload's oid and every NotifyDao.queryNotifies call
     * use it, so stored notices are looked up under the same id they were addressed to.
     */
    private static final long OWNER = 4242;

    @BeforeClass
    public static void startServer() throws Exception {
        // Called once for the class; only the side effect of TestServer.get() is needed here, and
        // its result is dropped.
        TestServer.get();
    }

    @Before
    public void setUp() {
        // Sets and persists OWNER as the current member id before each test, so it matches the oid
        // written into the comment payload.
        CacheConfig.getAccountHelper().setMid(OWNER);
        CacheConfig.getAccountHelper().save();
    }

    private static void deliver(String payload) {
        // Wraps the payload, as bytes in the platform default charset, in a transmit message and
        // gives it to a new service instance; the other constructor strings are arbitrary fixed
        // values.
        new GetuiIntentService().onReceiveMessageData(RuntimeEnvironment.getApplication(),
                new GTTransmitMessage("app", "task", "msg", "pkg", "cid", payload.getBytes()));
    }

    private static void idle() throws InterruptedException {
        // Ten rounds of a 50 ms real sleep plus 200 ms of main-looper time: about 0.5 s of wall
        // time and 2 s of looper time. This gives other threads room to finish and lets the work
        // they post to the main thread run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void commentNoticeIsStoredShownAndMarkedRead() throws Exception {
        // One type 1 notice addressed to OWNER for post id 77 with text "my post"; the asserts
        // below expect exactly one stored notice, with pid 77 and still unread.
        deliver("{\"list\":[{\"ct\":1700000000,\"data\":{\"type\":1,\"oid\":" + OWNER + ",\"id\":77,\"cont\":\"my post\","
                + "\"member\":{\"id\":9,\"name\":\"Bob\",\"avatar\":0},\"review\":{\"id\":88,\"review\":\"nice one\"}}}]}");
        List<NotifyMessage> notices = NotifyDao.queryNotifies(OWNER);
        assertEquals(1, notices.size());
        assertEquals(77, notices.get(0).pid);
        assertFalse(notices.get(0).isRead);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment before returning, so idle only has to let its loading
        // finish.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FragmentNotify.newInstance()).commitNow();
        idle();
        List<String> texts = new ArrayList<>();
        collect(host.getWindow().getDecorView(), texts);
        // Texts come from the whole decor view, and the list is the failure message, so a failure
        // shows every visible text that was found.
        assertTrue(texts.toString(), texts.toString().contains("my post"));

        RecyclerView list = host.findViewById(R.id.recycler);
        // the new notice stands first; opening it moves it under the 以下为已读消息 row
        list.getChildAt(0).performClick();
        // Polls up to 20 idle rounds for the stored notice to turn read, then idles once more so
        // the list can rebind before its texts are read again.
        for (int i = 0; i < 20 && !NotifyDao.queryNotifies(OWNER).get(0).isRead; i++) {
            idle();
        }
        idle();
        assertTrue(NotifyDao.queryNotifies(OWNER).get(0).isRead);
        texts.clear();
        collect(host.getWindow().getDecorView(), texts);
        // indexOf gives -1 for a missing text, so the first check requires the read divider row
        // and the second requires it to sit above the notice text.
        assertTrue(texts.toString(), texts.indexOf("以下为已读消息") >= 0 && texts.indexOf("以下为已读消息") < texts.indexOf("my post"));

        // job "delete a notice": long press, 删除 in the sheet
        for (int i = 0; i < list.getChildCount(); i++) {
            // Long-presses each row whose texts contain "my post"; only rows currently laid out as
            // children of the list are searched.
            List<String> row = new ArrayList<>();
            collect(list.getChildAt(i), row);
            if (row.toString().contains("my post")) list.getChildAt(i).performLongClick();
        }
        // The newest dialog is taken to be the sheet that the long press opened; click finds its
        // 删除 text and presses the nearest ancestor with a click listener.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        // Waits up to 20 idle rounds for the adapter to hold no items before the store and screen
        // are checked.
        for (int i = 0; i < 20 && list.getAdapter().getItemCount() > 0; i++) {
            idle();
        }
        assertTrue(NotifyDao.queryNotifies(OWNER).isEmpty());
        texts.clear();
        collect(host.getWindow().getDecorView(), texts);
        // Neither the notice text nor the divider may remain visible; texts.contains matches the
        // divider only as a whole text, unlike the substring check on the joined list.
        assertFalse(texts.toString(), texts.toString().contains("my post") || texts.contains("以下为已读消息"));
    }

    /** Clicks the clickable view that holds the text. */
    private static boolean click(View view, String text) {
        // A matching TextView need not be clickable itself. The loop walks up its parents and
        // presses the first one with a listener, returning performClick's result. If none has a
        // listener, a leaf view ends with false below.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) return v.performClick();
            }
        }
        // Depth-first search that stops at the first child subtree reporting a click.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void chatMessageOpensASession() throws Exception {
        // Type 30 payload from sender id 9 with message id 5; the session is then looked up by 1
        // and that sender id and must count one unread message.
        deliver("{\"list\":[{\"data\":{\"type\":30,\"session_type\":1,\"from\":{\"id\":9,\"name\":\"Bob\"},"
                + "\"msg\":{\"id\":5,\"type\":1,\"content\":\"hello\",\"time\":1700000000}}}]}");
        XSession session = MessageSender.querySession(1, 9);
        assertEquals(1, session.unread);
        assertEquals("hello", MessageSender.queryMessages(session).get(0).mcontent);
    }

    static void collect(View view, List<String> out) {
        // Only View.VISIBLE counts, so INVISIBLE and GONE views and their whole subtrees are
        // skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
