package cn.galbelor.zuiyouLite.ui.postdetail.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs: open a comment and read its replies; open a reply thread from a notification; reply to a comment. */
@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // one stand-in server for the whole run, named before the app starts
        server = TestServer.get();
    }

    @Test
    public void commentOpensWithItsReplies() throws Exception {
        Store.Comment reply = null;
        for (Store.Comment c : server.store().comments.values()) {
            if (c.parentId != 0) {
                reply = c;
            }
        }
        Store.Comment parent = server.store().comments.get(reply.parentId);

        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        CommentDetailActivity.start(detail, null, parent.id, null, parent.pid, "post", "index");
        CommentDetailActivity comment = Robolectric.buildActivity(CommentDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 30 && !texts.contains(parent.text); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            texts.clear();
            collect(comment.getWindow().getDecorView(), texts);
        }
        assertTrue(parent.text + " in " + texts, texts.contains(parent.text));

        // the replies follow the comment
        RecyclerView replies = comment.findViewById(R.id.comment_detail_recycler);
        replies.scrollToPosition(replies.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        texts.clear();
        collect(comment.getWindow().getDecorView(), texts);
        assertTrue(reply.text + " in " + texts, texts.contains(reply.text));
    }

    @Test
    public void notificationOpensTheReplyThread() throws Exception {
        Activity alerts = Robolectric.buildActivity(Activity.class).setup().get();
        CommentDetailActivity.startFromNotify(alerts, null, 4003, 4002, 4003, 3001, "notify");
        CommentDetailActivity thread = Robolectric.buildActivity(CommentDetailActivity.class,
                shadowOf(alerts).getNextStartedActivity()).setup().get();
        SocialTests.settle(2500);
        RecyclerView replies = thread.findViewById(R.id.comment_detail_recycler);
        replies.scrollToPosition(replies.getAdapter().getItemCount() - 1);
        SocialTests.settle(500);
        List<String> texts = SocialTests.texts(thread);
        assertTrue(texts.toString(), texts.contains("面试官：下一位"));
        assertTrue(texts.toString(), texts.contains("后来我被录取了"));
    }

    @Test
    public void replyWithTextReachesTheServer() throws Exception {
        SocialTests.login("13800000001", "orange123");
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        CommentDetailActivity.start(detail, null, 4004, null, 3002, "post", "index");
        CommentDetailActivity comment = Robolectric.buildActivity(CommentDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        SocialTests.settle(2500);
        ((EditText) comment.findViewById(R.id.publisher_edit)).setText("确实成精了");
        comment.findViewById(R.id.publisher_icon_send).performClick();
        SocialTests.settle(2500);
        Store.Comment stored = null;
        for (Store.Comment c : server.store().comments.values()) {
            if ("确实成精了".equals(c.text)) {
                stored = c;
            }
        }
        assertTrue("reply stored", stored != null);
        assertEquals(4004, stored.sourceId);
        assertEquals(1001, stored.mid);
        RecyclerView replies = comment.findViewById(R.id.comment_detail_recycler);
        replies.scrollToPosition(replies.getAdapter().getItemCount() - 1);
        SocialTests.settle(500);
        assertTrue(SocialTests.texts(comment).toString(), SocialTests.texts(comment).contains("确实成精了"));
    }

    static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
