/*
 * Drives the row actions of the recommend list in MainActivity against the shared test server,
 * then checks both the server store and the remaining rows. startServer turns on the experiment
 * for the last-used share platform and seeds two topics with two posts each. Every test calls
 * start(), which clears the shared view pool, builds the main screen and logs in. It then acts
 * through share() and tap(), or through a row's icons, and reads what the server received through
 * lastRecord or the store's per-member sets. Removed rows are detected by position returning -1.
 */
package cn.galbelor.zuiyouLite.ui.postlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.download.MediaDownloader;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.base.UiCacheCleaner;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Actions on a recommended row, through its share sheet, its "not interested" icon and its up button: favourite,
 * report, not interested, reduce a topic, send an expression, the last-used share platform, download the video.
 */
@RunWith(RobolectricTestRunner.class)
public class PostOperatorTest {
    /**
     * The member whose favourites, hidden posts, blocked topics and likes the assertions read from
     * the store.
     */
    private static final long ME = 1004;
    private static StandInServer server;
    private MainActivity main;
    private RecyclerView list;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
        // the experiment that shows a row's last-used share platform
        server.store().config.getJSONObject("abtest").getJSONObject("experiments")
                .getJSONObject("pp_userinteraction_trigger_share").put("show_share_button", 1);
        // two topics of two fresh posts each, for hiding a topic
        for (int t = 0; t < 2; t++) {
            // Topics 2901 and 2902 get posts 3901 to 3904 from 3901 + 2t + i, so 3901 and 3902
            // belong to 2901, and 3903 and 3904 belong to 2902.
            Store.Topic topic = new Store.Topic();
            topic.id = 2901 + t;
            topic.name = "测试话题" + t;
            server.store().topics.put(topic.id, topic);
            for (int i = 0; i < 2; i++) {
                Store.Post post = new Store.Post();
                post.id = 3901 + 2 * t + i;
                post.mid = 1003;
                post.tid = topic.id;
                post.content = topic.name + "的帖子" + i;
                // Each post is stamped 10 ahead of the store's current time.
                post.createTime = server.store().now() + 10;
                server.store().posts.put(post.id, post);
            }
        }
    }

    private void start() throws Exception {
        // the feeds' shared pool still holds rows of the last test's screen, bound to that activity
        UiCacheCleaner.clear();
        // The screen is built and allowed to settle before the login.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SocialTests.settle(2000);
        SocialTests.login("13800000004", "help123");
        list = main.findViewById(R.id.recommend_post_list);
    }

    private PostListAdapter adapter() {
        return (PostListAdapter) list.getAdapter();
    }

    /**
     * Returns -1 when no row shows the post, which is how the tests check that a row was taken
     * away.
     */
    private int position(long postId) {
        return SocialTests.position(list, postId);
    }

    private View row(long postId) throws Exception {
        return SocialTests.row(list, postId);
    }

    /**
     * Opens the row's share sheet and waits for it to show.
     */
    private void share(long postId) throws Exception {
        row(postId).findViewById(R.id.operate_share_click).performClick();
        SocialTests.settle(300);
    }

    /** Taps the text in the latest dialog (the share sheet, a reason list, a confirmation). */
    private static void tap(String text) throws Exception {
        SocialTests.settle(300); // the dialog lays out its pages
        SocialTests.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        SocialTests.settle(1000);
    }

    /**
     * Fails if the path has no record; otherwise returns the body of the newest one as a string.
     */
    private static String lastRecord(String path) {
        List<Store.Record> records = server.store().records(path);
        assertFalse(path + " reached the server", records.isEmpty());
        return String.valueOf(records.get(records.size() - 1).body);
    }

    @Test
    public void favouriteAndUnfavouriteFromTheShareSheet() throws Exception {
        start();
        share(3003);
        tap("收藏");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Store.set gives the member's set of favourite post ids.
        assertTrue(Store.set(server.store().favourites, ME).contains(3003L));

        share(3003);
        // Removing a favourite asks for confirmation, so "确认" has to be tapped before the toast
        // and the store change are checked.
        tap("取消收藏");
        tap("确认");
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(Store.set(server.store().favourites, ME).contains(3003L));
    }

    @Test
    public void reportWithAReasonOrWithTheReasonScreen() throws Exception {
        start();
        share(3002);
        tap("举报");
        // Choosing "广告" is expected to send reason 3 and take the row off the list.
        tap("广告");
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, position(3002));
        String report = lastRecord("/report");
        assertTrue(report, report.contains("\"id\":3002") && report.contains("\"reason\":3"));

        // "其他" asks for the member's own words
        share(3006);
        tap("举报");
        // "其他" does not report at once; it opens ActivityReportReason, which is then built from
        // the started intent.
        tap("其他");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityReportReason.class.getName(), next.getComponent().getClassName());
        ActivityReportReason reason = Robolectric.buildActivity(ActivityReportReason.class, next).setup().get();
        ((EditText) reason.findViewById(R.id.etInput)).setText("标题党");
        reason.findViewById(R.id.bnNext).performClick();
        SocialTests.settle(1000);
        // After submitting, the reason screen finishes, and the report carries reason 4 together
        // with the typed text.
        assertTrue(reason.isFinishing());
        report = lastRecord("/report");
        assertTrue(report, report.contains("\"id\":3006") && report.contains("\"reason\":4") && report.contains("标题党"));
        assertEquals(-1, position(3006));
    }

    @Test
    public void notInterestedTakesTheRowAwayAndTheSecondOfATopicOffersToBlockIt() throws Exception {
        start();
        ImageView delete = row(3903).findViewById(R.id.member_view_icon_delete);
        // the icon shows something to tap
        assertTrue(delete.getDrawable() != null && delete.getWidth() > 0);
        delete.performClick();
        tap("不感兴趣");
        assertEquals(-1, position(3903));
        assertTrue(Store.set(server.store().disgusted, ME).contains(3903L));

        // "更多反馈" lists the reasons; the one chosen goes with the report
        row(3904).findViewById(R.id.member_view_icon_delete).performClick();
        // 3904 is the second post of topic 2902 to be hidden, so after a reason is chosen an offer
        // naming 测试话题1 (t = 1) appears, and confirming it blocks 2902.
        tap("更多反馈");
        tap("内容质量差");
        assertEquals(-1, position(3904));
        String disgust = lastRecord("/post/disgust");
        // The chosen reason goes to the server as a one-element list of strings.
        assertTrue(disgust, disgust.contains("\"pid\":3904") && disgust.contains("\"reasons\":[\"1\"]"));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(SocialTests.shows(SocialTests.texts(offer.getWindow().getDecorView()), "测试话题1"));
        offer.getWindow().getDecorView().findViewById(R.id.dialog_confirm).performClick();
        SocialTests.settle(1000);
        assertTrue(Store.set(server.store().blockedTopics, ME).contains(2902L));
    }

    @Test
    public void reduceATopicTakesAwayItsRows() throws Exception {
        start();
        // Post 3902 must be listed beforehand, or its absence afterwards would prove nothing.
        assertTrue(position(3902) >= 0);
        share(3901);
        // Reducing topic 2901 from post 3901 removes both of its rows, 3901 and 3902.
        tap("减少推荐该话题");
        assertEquals("将减少类似内容推荐", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, position(3901));
        assertEquals(-1, position(3902));
        assertTrue(Store.set(server.store().blockedTopics, ME).contains(2901L));
    }

    @Test
    public void anExpressionIsSentAndTheRowOffersTheLastUsedPlatform() throws Exception {
        start();
        share(3005);
        tap("QQ");
        // The share request names the platform tapped and the post shared.
        String asked = lastRecord("/share/content");
        assertTrue(asked, asked.contains("\"stype\":\"qq\"") && asked.contains("\"pid\":3005"));

        // long press on up: the expression panel; "搞笑" is like type 2
        row(3001).findViewById(R.id.operate_up_click).performLongClick();
        // The expression panel is a popup window, and it is reached as the latest one the
        // application showed.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        panel.getContentView().findViewById(R.id.like_icon_laugh).performClick();
        SocialTests.settle(1000);
        // The laugh expression is stored as like type 2 for the member.
        assertEquals(Integer.valueOf(2), server.store().posts.get(3001L).likes.get(ME));
        View row = row(3001);
        assertEquals(View.VISIBLE, row.findViewById(R.id.operate_express_up).getVisibility());

        // the expression brings out the last-used platform's icon; a tap on it shares there again
        ImageView last = row.findViewById(R.id.operate_last_share_click);
        assertEquals(View.VISIBLE, last.getVisibility());
        // The icon that appears is the drawable of the platform used in the first share of this
        // test.
        assertEquals(R.drawable.ic_share_feed_qq, shadowOf(last.getDrawable()).getCreatedFromResId());
        last.performClick();
        SocialTests.settle(1000);
        asked = lastRecord("/share/content");
        assertTrue(asked, asked.contains("\"stype\":\"qq\"") && asked.contains("\"pid\":3001"));
    }

    @Test
    public void downloadTheVideoSavesItThroughTheDownloader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SocialTests.bindDownloadService();
        SocialTests.mountStorage();
        // Both storage permissions are granted before the screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        start();
        share(3004);
        tap("下载视频");
        // The expected file name comes from MediaDownloader.getFileName for the post's first image
        // entry, so the test finds the same path the downloader writes.
        ServerImageBean video = ((PostDataBean) adapter().getItem(position(3004)))
                .images.get(0);
        File saved = new File(CacheConfig.getDownloadPath() + MediaDownloader.getFileName(video));
        assertTrue(saved.getName(), saved.getName().endsWith(".mp4"));
        // Polls for up to 100 rounds of 100 ms until the file has content.
        for (int i = 0; i < 100 && saved.length() == 0; i++) {
            SocialTests.settle(100);
        }
        assertTrue(saved.getPath(), saved.length() > 0);
    }
}
