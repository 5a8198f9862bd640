/*
 * Drives the comment and publish screens with Robolectric and answers their image-picker requests
 * with a JPEG written to the app cache. It then polls the shared server's store for what arrived.
 * The reply test logs in and opens CommentDetailActivity with ids 4001 and 3001. It sends a
 * picture reply and checks the stored comment's source id and the width of the uploaded image. It
 * then replies with a file that was never written, expects one waiting draft with the retry bar
 * shown, and removes it through the cancel button. The post test opens the publisher for topic
 * 2001, attaches a picture and sends it. It then checks the stored post's topic and image width.
 */
package cn.galbelor.zuiyouLite.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.postdetail.comment.CommentDetailActivity;
import cn.galbelor.zuiyouLite.ui.publish.ActivityPublishNewPost;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs: reply to a comment with a picture, publish a post with pictures (uploads reach the server); a failed upload waits with retry / remove. */
@RunWith(RobolectricTestRunner.class)
public class UploadViewTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    /**
     * Sends one reply on an open comment screen by attaching the picture through the picker
     * result, typing the text and tapping send.
     */
    private static void reply(CommentDetailActivity comment, File picture, String text) throws Exception {
        // open the collapsed publisher first: after a send it hides its icons with the image icon dimmed
        comment.findViewById(R.id.publisher_bottom_edit).performClick();
        // The image icon starts an activity for result, and the shadow keeps its intent so the
        // test can answer it.
        comment.findViewById(R.id.publisher_icon_image).performClick();
        SocialTests.settle(300);
        // getNextStartedActivityForResult returns null if no picker was started, and reading
        // .intent then throws.
        Intent picker = shadowOf(comment).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        picked.setData(Uri.fromFile(picture));
        // The result is delivered against the same picker intent, so the activity sees it as the
        // answer to its own request.
        shadowOf(comment).receiveResult(picker, Activity.RESULT_OK, picked);
        ((EditText) comment.findViewById(R.id.publisher_edit)).setText(text);
        comment.findViewById(R.id.publisher_icon_send).performClick();
        // The long wait after send gives the upload time to run before callers look at drafts or
        // the store.
        SocialTests.settle(2000);
    }

    /**
     * Returns the first stored comment whose text matches exactly, or null if there is none.
     */
    private static Store.Comment stored(String text) {
        for (Store.Comment c : server.store().comments.values()) {
            if (text.equals(c.text)) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void failedPictureReplyIsRetriedOrRemoved() throws Exception {
        // Each test logs in as a different user.
        SocialTests.login("13800000002", "wang123");
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front because the picture is passed as a file URI.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A bare Activity serves only as the launcher; its shadow captures the intent that start()
        // fires, and that intent builds the real comment screen.
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        CommentDetailActivity.start(detail, null, 4001, null, 3001, "post", "index");
        CommentDetailActivity comment = Robolectric.buildActivity(CommentDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        SocialTests.settle(2000);

        // The bitmap is 48 pixels wide so the width check below can identify this upload among the
        // server's media.
        File picture = new File(app.getCacheDir(), "reply.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        reply(comment, picture, "配图回复");
        Store.Comment sent = null;
        // Polls for up to 40 rounds of settle(200) until the reply reaches the store.
        for (int i = 0; i < 40 && sent == null; i++) {
            SocialTests.settle(200);
            sent = stored("配图回复");
        }
        // The failure message includes the draft count, which shows whether the reply was left
        // behind as a draft.
        assertTrue("reply stored " + DraftManager.getInstance().getAllDrafts().size(), sent != null);
        assertEquals(4001, sent.sourceId);
        assertEquals(1, sent.imgs.size());
        // Looks up the media entry for the comment's first image id; its width must match the
        // 48-pixel bitmap that was sent.
        assertEquals(48, server.store().media.get(sent.imgs.get(0)).width);

        // a picture that is gone fails: the draft waits with retry / remove, and remove drops it
        reply(comment, new File(app.getCacheDir(), "missing.jpg"), "不要了");
        // missing.jpg was never written, so this upload fails and its draft stays behind.
        SocialTests.settle(2000);
        assertEquals(1, DraftManager.getInstance().getAllDrafts().size());
        assertEquals(17, DraftManager.getInstance().getAllDrafts().get(0).status);
        assertEquals(View.VISIBLE, comment.findViewById(R.id.draft_retry_layout).getVisibility());
        // the bar waits folded behind the retry icon: opening it shows the row and its cancel
        comment.findViewById(R.id.upload_fold).performClick();
        // Waits for the fold to open before the cancel view is measured.
        SocialTests.settle(300);
        View cancel = comment.findViewById(R.id.draft_cancel);
        // A non-zero size shows the cancel view was laid out and visible, not just present in the
        // hierarchy.
        assertTrue(cancel.getWidth() > 0 && cancel.getHeight() > 0);
        cancel.performClick();
        SocialTests.settle(300);
        // Cancel removes the only draft.
        assertTrue(DraftManager.getInstance().getAllDrafts().isEmpty());
        // The removed reply's text must never reach the server.
        assertTrue(stored("不要了") == null);
    }

    @Test
    public void picturePostIsUploadedAndPublished() throws Exception {
        SocialTests.login("13800000003", "cat123");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "post.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Its width of 41, unlike the reply test's 48, makes the final check point to this
            // upload.
            Bitmap.createBitmap(41, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        TopicInfoBean topic = new TopicInfoBean();
        topic.topicID = 2001;
        topic.topicName = "今日份快乐";
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // openForTopic starts the publisher from the bare host activity, and the captured intent
        // then builds the real screen.
        ActivityPublishNewPost.openForTopic(home, topic);
        ActivityPublishNewPost publish = Robolectric.buildActivity(ActivityPublishNewPost.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        publish.findViewById(R.id.publish_icon_picture).performClick();
        SocialTests.settle(300);
        // The same picker handshake as in reply(): capture the request, then answer it with the
        // file URI.
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        picked.setData(Uri.fromFile(picture));
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, picked);
        ((EditText) publish.findViewById(R.id.publish_post_edit)).setText("一张新图");
        publish.findViewById(R.id.publish_post_send).performClick();

        Store.Post stored = null;
        // Polls for up to 40 rounds, matching the stored post by its content.
        for (int i = 0; i < 40 && stored == null; i++) {
            SocialTests.settle(200);
            for (Store.Post p : server.store().posts.values()) {
                if ("一张新图".equals(p.content)) {
                    stored = p;
                }
            }
        }
        assertTrue("post stored", stored != null);
        // The stored post must keep the topic id the publisher was opened for.
        assertEquals(2001, stored.tid);
        assertEquals(1, stored.imgs.size());
        assertEquals(41, server.store().media.get(stored.imgs.get(0)).width);
    }
}
