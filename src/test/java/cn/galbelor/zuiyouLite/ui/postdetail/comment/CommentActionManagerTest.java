package cn.galbelor.zuiyouLite.ui.postdetail.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs: like / unlike / dislike a comment; the comment menu: copy, report, delete. */
@RunWith(RobolectricTestRunner.class)
public class CommentActionManagerTest {
    private static StandInServer server;
    private static final long POST = 3007;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
        comment(5101, 1002, "别人的评论");
        comment(5102, 1004, "我的评论");
    }

    private static void comment(long id, long mid, String text) {
        Store.Comment c = new Store.Comment();
        c.id = id;
        c.pid = POST;
        c.mid = mid;
        c.text = text;
        c.createTime = server.store().now();
        server.store().comments.put(c.id, c);
    }

    private ActivitySlideDetail detail() throws Exception {
        SocialTests.login("13800000004", "help123");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySlideDetail.open(list, null, POST, "index");
        ActivitySlideDetail detail = Robolectric.buildActivity(ActivitySlideDetail.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        SocialTests.settle(2500);
        return detail;
    }

    private static View row(Activity detail, String text) throws Exception {
        RecyclerView list = detail.findViewById(R.id.slide_detail_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            SocialTests.settle(200);
            View row = list.getLayoutManager().findViewByPosition(i);
            if (row != null && SocialTests.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError(text + " not in " + SocialTests.texts(list));
    }

    @Test
    public void likeUnlikeAndDislikeReachTheServer() throws Exception {
        ActivitySlideDetail detail = detail();
        Store.Comment c = server.store().comments.get(5101L);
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

    private static View sheet() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void menuCopiesReportsAndDeletes() throws Exception {
        ActivitySlideDetail detail = detail();
        View root = detail.getWindow().getDecorView();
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
        SocialTests.clickText(root, "广告");
        SocialTests.settle(1000);
        assertEquals(1, server.store().records("/report").size());

        row(detail, "我的评论").findViewById(R.id.up_share_icon_share).performClick();
        SocialTests.settle(300);
        SocialTests.clickText(sheet(), "删除");
        SocialTests.settle(300);
        SocialTests.clickText(sheet(), "确定");
        SocialTests.settle(1000);
        assertTrue(server.store().comments.get(5102L).deleted);
        assertTrue(!SocialTests.texts(detail).contains("我的评论"));
    }
}
