/*
 * Drives the comment-row actions of ActivitySlideDetail against the shared test server and checks
 * what reaches its store. startServer seeds three top-level comments on post POST, one of them
 * carrying a video through a cover image mapped to a stored clip. Each test logs in and opens the
 * screen through detail(), finds rows by their text with row(), clicks their buttons or menu
 * entries, and runs the looper with SocialTests.settle between steps. The server field is static,
 * so likes, reports and deletions made by one test stay in the store for the tests after it.
 */
package cn.galbelor.zuiyouLite.ui.postdetail.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import com.alibaba.fastjson.JSON;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs: like / unlike / dislike a comment; the comment menu: copy, report, delete, download the video, share. */
@RunWith(RobolectricTestRunner.class)
public class CommentActionManagerTest {
    /**
     * Set once in startServer from TestServer.get() and read by every test and helper, including
     * the static comment() seeding.
     */
    private static StandInServer server;
    /**
     * Every seeded comment is attached to this post, and detail() opens this same post, so all
     * three seeded rows appear on one screen.
     */
    private static final long POST = 3007;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
        comment(5101, 1002, "别人的评论");
        // Comment 5102 is written by 1004, the member the likes assertions show detail() logs in
        // as, so its menu offers delete while 5101's does not.
        comment(5102, 1004, "我的评论");
        // a comment with a video: its cover picture and the clip
        comment(5103, 1002, "带视频的评论");
        Store.Media clip = new Store.Media();
        // The clip gets a fresh store id, and its uri is built from that id; the 4096 zero bytes
        // are the length the download test later expects on disk.
        clip.id = server.store().newId();
        clip.contentType = "video/mp4";
        clip.fmt = "mp4";
        clip.data = new byte[4096];
        clip.dur = 5;
        clip.uri = "video/" + clip.id;
        server.store().putMedia(clip);
        // The cover is added as an ordinary picture of the comment and also keyed in videos to the
        // clip id, so the app reaches the video through the image.
        long cover = server.store().placeholder(0x336699, 320, 240);
        server.store().comments.get(5103L).imgs.add(cover);
        server.store().comments.get(5103L).videos.put(cover, clip.id);
    }

    /**
     * Puts the comment into the store by id with the store's current time; a repeated id replaces
     * the earlier comment, and parentId keeps its default, so it is a top-level comment.
     */
    private static void comment(long id, long mid, String text) {
        Store.Comment c = new Store.Comment();
        c.id = id;
        c.pid = POST;
        c.mid = mid;
        c.text = text;
        c.createTime = server.store().now();
        server.store().comments.put(c.id, c);
    }

    /**
     * The login comes first so that actions on the screen carry a member. The screen is opened the
     * way the app does it, from a plain host activity, and the intent that host started is then
     * built into the real activity. The 2500 ms settle gives the comment list time to load.
     */
    private ActivitySlideDetail detail() throws Exception {
        SocialTests.login("13800000004", "help123");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySlideDetail.open(list, null, POST, "index");
        ActivitySlideDetail detail = Robolectric.buildActivity(ActivitySlideDetail.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        SocialTests.settle(2500);
        return detail;
    }

    /**
     * Looks the row up by its visible text in the slide detail list, so it depends on the text
     * startServer seeded.
     */
    private static View row(Activity detail, String text) throws Exception {
        return SocialTests.row((RecyclerView) detail.findViewById(R.id.slide_detail_list), text);
    }

    @Test
    public void likeUnlikeAndDislikeReachTheServer() throws Exception {
        ActivitySlideDetail detail = detail();
        Store.Comment c = server.store().comments.get(5101L);
        // The three clicks only make sense in this order: the first up click stores 1 for the
        // member, a second up click clears the entry, and a down click then stores -1.
        row(detail, "别人的评论").findViewById(R.id.up_click_view).performClick();
        SocialTests.settle(1000);
        assertEquals(Integer.valueOf(1), c.likes.get(1004L));
        row(detail, "别人的评论").findViewById(R.id.up_click_view).performClick();
        SocialTests.settle(1000);
        assertNull(c.likes.get(1004L));
        row(detail, "别人的评论").findViewById(R.id.up_share_anim_down).performClick();
        SocialTests.settle(1000);
        assertEquals(Integer.valueOf(-1), c.likes.get(1004L));
    }

    /**
     * Both the comment menu and the delete confirmation are dialogs, so each call returns
     * whichever of them was shown last.
     */
    private static View sheet() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void menuCopiesReportsAndDeletes() throws Exception {
        ActivitySlideDetail detail = detail();
        View root = detail.getWindow().getDecorView();
        // The share icon on a row opens the comment menu, and "复制" copies the comment text to the
        // system clipboard.
        row(detail, "别人的评论").findViewById(R.id.up_share_icon_share).performClick();
        SocialTests.settle(300);
        SocialTests.clickText(sheet(), "复制");
        SocialTests.settle(500);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("别人的评论", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(detail, "别人的评论").findViewById(R.id.up_share_icon_share).performClick();
        SocialTests.settle(300);
        SocialTests.clickText(sheet(), "举报");
        SocialTests.settle(300);
        // The reason list is searched under the activity's own decor view, not under a dialog.
        SocialTests.clickText(root, "广告");
        SocialTests.settle(1000);
        // Exactly one /report record is expected at this point.
        assertEquals(1, server.store().records("/report").size());

        row(detail, "我的评论").findViewById(R.id.up_share_icon_share).performClick();
        SocialTests.settle(300);
        SocialTests.clickText(sheet(), "删除");
        SocialTests.settle(300);
        // Deleting asks for confirmation in a second dialog, so sheet() is read again here to
        // reach the "确定" button.
        SocialTests.clickText(sheet(), "确定");
        SocialTests.settle(1000);
        // Both the server flag and the vanished row are checked, so a delete that reaches the
        // server but leaves the list unchanged still fails.
        assertTrue(server.store().comments.get(5102L).deleted);
        assertTrue(!SocialTests.texts(detail).contains("我的评论"));
    }

    @Test
    public void menuDownloadsTheVideoAndShares() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The download service is bound and storage is mounted before the screen is built.
        SocialTests.bindDownloadService();
        SocialTests.mountStorage();

        ActivitySlideDetail detail = detail();
        row(detail, "带视频的评论").findViewById(R.id.up_share_icon_share).performClick();
        SocialTests.settle(300);
        SocialTests.clickText(sheet(), "下载视频");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = null;
        // Polls for up to 100 rounds of 100 ms until a notification's text starts with "已下载到", the
        // sign that the download has finished.
        for (int i = 0; i < 100 && done == null; i++) {
            SocialTests.settle(100);
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("已下载到")) {
                    done = n;
                }
            }
        }
        assertTrue("download finished", done != null);
        File[] saved = new File(CacheConfig.getDownloadPath()).listFiles();
        // Exactly one file is expected in the download folder, with the 4096 bytes of the seeded
        // clip.
        assertTrue(saved != null && saved.length == 1 && saved[0].length() == 4096);

        // share to WeChat: the share text is fetched for the comment and handed to the WeChat SDK
        row(detail, "带视频的评论").findViewById(R.id.up_share_icon_share).performClick();
        SocialTests.settle(300);
        SocialTests.clickText(sheet(), "微信好友");
        // Waits for up to 50 rounds of 100 ms for the share report, then another 500 ms for the
        // toast.
        for (int i = 0; i < 50 && server.store().records("/share/appreport").isEmpty(); i++) {
            SocialTests.settle(100);
        }
        SocialTests.settle(500);
        // The sharing app is absent under Robolectric, so the share ends with this toast, but the
        // report request is still expected to have been sent.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        String body = JSON.toJSONString(server.store().records("/share/appreport").get(0).body);
        assertTrue(body, body.contains("\"rid\":5103"));
    }
}
