/*
 * Exercises CommentDetailActivity, which shows a comment with its replies, against the shared test
 * server, plus two direct checks on CommentDetailAdapter. The screen tests open the activity
 * through its static start or startFromNotify from a plain host activity, build the intent that
 * host started, and settle the looper. They then read the visible texts or scroll the reply list,
 * and look up in the store the replies that were posted. The adapter tests build an adapter on a
 * bare FragmentActivity and compare getItemCount with the count that SocialTests.countRows keeps
 * after each change. collect() is the recursive text gatherer the first test reads.
 */
package cn.galbelor.zuiyouLite.ui.postdetail.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ResultItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs: open a comment and read its replies; open a reply thread from a notification; reply to a comment with text or a video; reply to a named user. */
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
        // Takes the last comment found that has a parentId, which is any reply already in the
        // store; with no seeded replies, reply stays null and the next line throws.
        Store.Comment reply = null;
        for (Store.Comment c : server.store().comments.values()) {
            if (c.parentId != 0) {
                reply = c;
            }
        }
        Store.Comment parent = server.store().comments.get(reply.parentId);

        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the parent comment's own screen, passing its id and its post id.
        CommentDetailActivity.start(detail, null, parent.id, null, parent.pid, "post", "index");
        CommentDetailActivity comment = Robolectric.buildActivity(CommentDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        List<String> texts = new ArrayList<>();
        // Polls for up to 30 rounds. The real 100 ms sleep gives work off the main thread time to
        // finish, the 300 ms idle runs the main looper, and texts is rebuilt from scratch each
        // round.
        for (int i = 0; i < 30 && !texts.contains(parent.text); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            texts.clear();
            collect(comment.getWindow().getDecorView(), texts);
        }
        assertTrue(parent.text + " in " + texts, texts.contains(parent.text));

        // the replies follow the comment
        RecyclerView replies = comment.findViewById(R.id.comment_detail_recycler);
        // RecyclerView binds only rows near the visible area, so the list is scrolled to its last
        // item before the reply's text is looked for.
        replies.scrollToPosition(replies.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        texts.clear();
        collect(comment.getWindow().getDecorView(), texts);
        assertTrue(reply.text + " in " + texts, texts.contains(reply.text));
    }

    @Test
    public void notificationOpensTheReplyThread() throws Exception {
        Activity alerts = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the thread the way a notification tap does; the thread is expected to show both
        // texts asserted below.
        CommentDetailActivity.startFromNotify(alerts, null, 4003, 4002, 4003, 3001, "notify");
        CommentDetailActivity thread = Robolectric.buildActivity(CommentDetailActivity.class,
                shadowOf(alerts).getNextStartedActivity()).setup().get();
        SocialTests.settle(2500);
        RecyclerView replies = thread.findViewById(R.id.comment_detail_recycler);
        replies.scrollToPosition(replies.getAdapter().getItemCount() - 1);
        SocialTests.settle(500);
        List<String> texts = SocialTests.texts(thread);
        // Both the earlier text and the later reply have to appear in the same thread after
        // scrolling to its end.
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
        // Finds the stored reply by its text; if several match, the last one seen is kept.
        for (Store.Comment c : server.store().comments.values()) {
            if ("确实成精了".equals(c.text)) {
                stored = c;
            }
        }
        assertTrue("reply stored", stored != null);
        // sourceId records the comment answered, and mid records the member who logged in at the
        // start of this test.
        assertEquals(4004, stored.sourceId);
        assertEquals(1001, stored.mid);
        RecyclerView replies = comment.findViewById(R.id.comment_detail_recycler);
        replies.scrollToPosition(replies.getAdapter().getItemCount() - 1);
        SocialTests.settle(500);
        assertTrue(SocialTests.texts(comment).toString(), SocialTests.texts(comment).contains("确实成精了"));
    }

    @Test
    public void replyWithVideoIsUploadedAndShown() throws Exception {
        SocialTests.login("13800000003", "cat123");
        // The storage permission is granted before the picker is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Seeds a new comment 4100 on post 3002, so the video reply has its own comment to answer.
        Store.Comment asked = new Store.Comment();
        asked.id = 4100;
        asked.pid = 3002;
        asked.mid = 1002;
        asked.text = "有视频吗";
        asked.createTime = server.store().now();
        server.store().comments.put(asked.id, asked);
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        CommentDetailActivity.start(detail, null, 4100, null, 3002, "post", "index");
        CommentDetailActivity comment = Robolectric.buildActivity(CommentDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        SocialTests.settle(2000);

        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        // The bottom edit opens the publisher's tools, and the video icon then launches the picker
        // for a result; the assertion checks that the picker asks for video types.
        comment.findViewById(R.id.publisher_bottom_edit).performClick();
        comment.findViewById(R.id.publisher_icon_video).performClick();
        SocialTests.settle(300);
        Intent picker = shadowOf(comment).getNextStartedActivityForResult().intent;
        assertEquals("video/*", picker.getType());
        // the picker answers with the picked item
        ResultItem item = new ResultItem();
        item.id = 77;
        item.path = video.getPath();
        item.mimeType = "video/mp4";
        item.width = 320;
        item.height = 240;
        item.duration = 4000;
        ArrayList<ResultItem> picked = new ArrayList<>();
        picked.add(item);
        // The picker's answer is delivered with RESULT_OK and a list of one ResultItem under
        // Matisse's selection key.
        shadowOf(comment).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_ITEM, picked));
        ((EditText) comment.findViewById(R.id.publisher_edit)).setText("看这个视频");
        comment.findViewById(R.id.publisher_icon_send).performClick();

        Store.Comment stored = null;
        // Uploading is asynchronous, so the store is polled for up to 40 rounds of 200 ms until
        // the reply text appears.
        for (int i = 0; i < 40 && stored == null; i++) {
            SocialTests.settle(200);
            for (Store.Comment c : server.store().comments.values()) {
                if ("看这个视频".equals(c.text)) {
                    stored = c;
                }
            }
        }
        assertTrue("video reply stored", stored != null);
        assertEquals(4100, stored.sourceId);
        assertEquals(1, stored.videos.size());
        // the video is not also stored as a picture: the cover is the only one
        assertEquals(1, stored.imgs.size());
        // Follows the single videos entry to the stored media and checks its byte count against
        // the file written above.
        assertEquals(2048, server.store().media.get(stored.videos.values().iterator().next()).data.length);
        // the reply shows with its video
        RecyclerView replies = comment.findViewById(R.id.comment_detail_recycler);
        View row = null;
        // Scrolls to each position in turn, because findViewByPosition returns null for a row that
        // has not been bound; the loop stops at the first bound row that shows the reply text.
        for (int i = 0; i < replies.getAdapter().getItemCount() && row == null; i++) {
            replies.scrollToPosition(i);
            SocialTests.settle(200);
            View shown = replies.getLayoutManager().findViewByPosition(i);
            if (shown != null && SocialTests.texts(shown).contains("看这个视频")) {
                row = shown;
            }
        }
        assertTrue(SocialTests.texts(replies).toString(), row != null);
        // The row's media layout must be visible, which shows the reply is drawn with its video.
        assertEquals(View.VISIBLE, row.findViewById(R.id.multi_draw_view_layout).getVisibility());
    }

    /**
     * Finds the row by text in the comment detail list.
     */
    private static View row(CommentDetailActivity comment, String text) throws Exception {
        return SocialTests.row((RecyclerView) comment.findViewById(R.id.comment_detail_recycler), text);
    }

    @Test
    public void replyToAReplyNamesWhomItAnswers() throws Exception {
        // Seeds comment 4200 and a reply 4201 whose parentId and sourceId both point to 4200. The
        // asked comment is stamped 1000 earlier than the answer.
        Store.Comment asked = new Store.Comment();
        asked.id = 4200;
        asked.pid = 3003;
        asked.mid = 1002;
        asked.text = "下周还去吗";
        asked.createTime = server.store().now() - 1000;
        server.store().comments.put(asked.id, asked);
        Store.Comment answer = new Store.Comment();
        answer.id = 4201;
        answer.pid = 3003;
        answer.mid = 1003;
        answer.parentId = 4200;
        answer.sourceId = 4200;
        answer.text = "我想去";
        answer.createTime = server.store().now();
        server.store().comments.put(answer.id, answer);
        SocialTests.login("13800000004", "help123");
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        CommentDetailActivity.start(detail, null, 4200, null, 3003, "post", "index");
        CommentDetailActivity comment = Robolectric.buildActivity(CommentDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        SocialTests.settle(2000);

        // a tap on a reply answers its author by name
        row(comment, "我想去").findViewById(R.id.main_content_layout).performClick();
        SocialTests.settle(300);
        EditText edit = comment.findViewById(R.id.publisher_edit);
        assertEquals("回复 @猫咪日记：", edit.getHint().toString());
        edit.setText("一起去");
        comment.findViewById(R.id.publisher_icon_send).performClick();
        Store.Comment stored = null;
        for (int i = 0; i < 40 && stored == null; i++) {
            SocialTests.settle(200);
            for (Store.Comment c : server.store().comments.values()) {
                if ("一起去".equals(c.text)) {
                    stored = c;
                }
            }
        }
        assertTrue("reply stored", stored != null);
        // The new reply answers 4201 through sourceId but stays in the 4200 thread through
        // parentId.
        assertEquals(4201, stored.sourceId);
        assertEquals(4200, stored.parentId);
        // Looks up the row showing the new reply with its "回复" prefix and the name of the member
        // it answers.
        row(comment, "回复 猫咪日记：一起去");
    }

    /** Deleting the only reply loaded (more pages waiting) reports the placeholder row that takes its place. */
    @Test
    public void deletingTheOnlyReplyKeepsTheRowCount() {
        // Drives the adapter directly, without a server or a screen.
        final CommentDetailAdapter adapter = new CommentDetailAdapter(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        CommentBean root = new CommentBean();
        root.commentId = 1;
        CommentBean reply = new CommentBean();
        reply.commentId = 2;
        List<CommentBean> replies = new ArrayList<>();
        replies.add(reply);
        // A root comment and a single reply, with the more-pages flag set, as the javadoc above
        // describes.
        adapter.setComment(root, null);
        adapter.setComments(replies, true);
        // From here on, rows[0] is compared with getItemCount, so a change the adapter does not
        // report shows up as a mismatch.
        int[] rows = SocialTests.countRows(adapter);
        adapter.removeComment(2);
        assertEquals(adapter.getItemCount(), rows[0]);
    }

    /** A page of replies over the placeholder, an empty last page and a posted reply each report their rows. */
    @Test
    public void pagesAndAPostedReplyKeepTheRowCount() {
        CommentDetailAdapter adapter = new CommentDetailAdapter(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        CommentBean root = new CommentBean();
        root.commentId = 1;
        // No replies are set here, so the rows being counted are the root comment and the
        // placeholder.
        adapter.setComment(root, null);
        int[] rows = SocialTests.countRows(adapter);
        List<CommentBean> replies = new ArrayList<>();
        for (int i = 2; i < 4; i++) {
            replies.add(new CommentBean());
            replies.get(i - 2).commentId = i;
        }
        // Two replies with ids 2 and 3 replace the placeholder; further checks follow an empty
        // page and a posted reply.
        adapter.appendComments(replies, false);
        assertEquals(adapter.getItemCount(), rows[0]);
        adapter.appendComments(new ArrayList<CommentBean>(), true);
        assertEquals(adapter.getItemCount(), rows[0]);
        adapter.insertComment(new CommentBean());
        assertEquals(adapter.getItemCount(), rows[0]);
    }

    /**
     * Walks the view tree depth-first. An invisible or gone view is skipped together with all its
     * children, and every TextView, EditText included, adds its current text.
     */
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
