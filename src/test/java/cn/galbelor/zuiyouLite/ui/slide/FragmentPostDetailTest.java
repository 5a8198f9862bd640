/*
 * Tests the post detail screen: comment paging and sort order, opening at a comment from a
 * notification, swiping feed posts, a PK vote, the bottom bar's like, expression and favourite,
 * and the toolbar's follow button. `startServer` seeds post 3004 with 14 comments one second
 * apart, with only the oldest liked. It also adds PK post 3100 with one existing vote. Each test
 * opens the screen from an intent its caller queued and waits with `open`'s fixed settle. It then
 * checks both the screen's texts and the server's `Store`. Tests that act as a member log in
 * through `SocialTests.login`, and store checks then look up that member's id.
 */
package cn.galbelor.zuiyouLite.ui.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;
import cn.galbelor.zuiyouLite.ui.postlist.PostListAdapter;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs: swipe through the feed's posts; page through more comments; switch hot / new order; open a post at a comment
 * from a notification; vote in a PK post; like, express, favourite and menu from the detail bar; follow, unfollow and
 * open the author from the toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentPostDetailTest {
    private static StandInServer server;
    /**
     * The post that gets the 14 seeded comments; the paging, sort and notification tests all open
     * it.
     */
    private static final long POST = 3004;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
        // 14 comments: "评论0" newest, "评论13" oldest and the only liked one
        for (int i = 0; i < 14; i++) {
            Store.Comment c = new Store.Comment();
            c.id = 5000 + i;
            c.pid = POST;
            c.mid = 1002;
            c.text = "评论" + i;
            // Comment `i` is `i` seconds older than now, so comment 0 is newest and comment 13
            // oldest.
            c.createTime = server.store().now() - 1000L * i;
            server.store().comments.put(c.id, c);
        }
        // Member 1003 likes comment 5013, and it is the only liked comment, so a likes-first order
        // puts it at the top.
        server.store().comments.get(5013L).likes.put(1003L, 1);
        // a PK post: one vote for the blue side so far
        Store.Post pk = new Store.Post();
        pk.id = 3100;
        pk.mid = 1004;
        // `cType` 104 is the type the detail screen shows with the PK vote view.
        pk.cType = 104;
        pk.content = "猫派还是狗派";
        pk.createTime = server.store().now();
        pk.vote = new Store.Vote();
        pk.vote.id = 3101;
        pk.vote.desc = "猫派还是狗派";
        pk.vote.options.add("猫派");
        pk.vote.options.add("狗派");
        // Member 1003's vote is stored as option 2, the second option; member 1002's later vote is
        // stored as 1.
        pk.vote.votes.put(1003L, 2);
        server.store().posts.put(pk.id, pk);
    }

    private static ActivitySlideDetail open(Intent intent) throws Exception {
        ActivitySlideDetail detail = Robolectric.buildActivity(ActivitySlideDetail.class, intent).setup().get();
        // A fixed 2500 ms settle leaves time for the post and its first comment page to arrive
        // before any test reads the list.
        SocialTests.settle(2500);
        return detail;
    }

    /** Scrolls the list past the post (its video fills the screen) to the first comment. */
    private static void scrollToComments(Activity detail) throws Exception {
        RecyclerView list = detail.findViewById(R.id.slide_detail_list);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(1, 0);
        SocialTests.settle(300);
    }

    /**
     * Returns the first collected text that starts with the comment prefix, in `SocialTests.texts`
     * order, or null when no comment row is showing.
     */
    private static String firstComment(Activity detail) {
        for (String text : SocialTests.texts(detail)) {
            if (text.startsWith("评论")) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void commentsPageOnAndSwitchOrder() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySlideDetail.open(list, null, POST, "index");
        ActivitySlideDetail detail = open(shadowOf(list).getNextStartedActivity());
        RecyclerView comments = detail.findViewById(R.id.slide_detail_list);
        // Counted before loading more, so the check below does not depend on how many rows the
        // first page or the post header takes.
        int firstPage = comments.getAdapter().getItemCount();
        scrollToComments(detail);
        // The default order puts comment 13 first even though it is the oldest, which shows the
        // first order is by likes.
        assertEquals("评论13", firstComment(detail));

        ((SmartRefreshLayout) detail.findViewById(R.id.slide_detail_refresh)).autoLoadMore();
        SocialTests.settle(1500);
        // The second page adds exactly four rows.
        assertEquals(firstPage + 4, comments.getAdapter().getItemCount());

        scrollToComments(detail);
        // the sort header above the first comment shows the order; a tap on it switches the order
        View sort = detail.findViewById(R.id.layout_sort);
        // The header must be laid out and visible, not only attached, before the tap by text at
        // the next step can hit it.
        assertTrue(sort.isShown() && sort.getWidth() > 0 && sort.getHeight() > 0);
        SocialTests.clickText(detail.getWindow().getDecorView(), "最热");
        SocialTests.settle(1500);
        scrollToComments(detail);
        // After the switch, comment 0, the newest, leads, and the header now shows the other
        // order's label.
        assertEquals("评论0", firstComment(detail));
        assertTrue(SocialTests.texts(detail).contains("最新"));
    }

    @Test
    public void notificationOpensThePostAtTheComment() throws Exception {
        Activity alerts = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens at comment 5006, so the list should start from comment 6.
        ActivitySlideDetail.openFromNotify(alerts, null, POST, null, 5006);
        ActivitySlideDetail detail = open(shadowOf(alerts).getNextStartedActivity());
        scrollToComments(detail);
        List<String> texts = SocialTests.texts(detail);
        assertTrue(texts.toString(), texts.contains("评论6"));
        // Comment 5 is newer than 6 and sits above it, so it must be off screen when the list
        // starts at the target.
        assertFalse(texts.toString(), texts.contains("评论5"));
    }

    @Test
    public void feedPostsSwipeInSlideMode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SocialTests.settle(2500);
        RecyclerView feed = main.findViewById(R.id.recommend_post_list);
        // Opening from the main feed sets the `key_slide` extra, so the detail screen shows a
        // pager over the feed's posts.
        feed.getLayoutManager().findViewByPosition(0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("key_slide", false));
        ActivitySlideDetail detail = open(opened);

        ViewPager pager = detail.findViewById(R.id.slide_view_pager);
        assertTrue(pager.getAdapter().getCount() > 1);
        pager.setCurrentItem(1);
        SocialTests.settle(2500);
        // The pager's second page must show the same post as the feed's second item, so page order
        // follows the feed adapter.
        long second = ((PostListAdapter) feed.getAdapter()).getItem(1).getId();
        String content = server.store().posts.get(second).content;
        assertTrue(content, SocialTests.shows(SocialTests.texts(detail), content));
    }

    @Test
    public void pkVoteReachesTheServerAndMovesTheBar() throws Exception {
        SocialTests.login("13800000002", "wang123");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySlideDetail.open(list, null, 3100, "index");
        ActivitySlideDetail detail = open(shadowOf(list).getNextStartedActivity());
        View vote = detail.findViewById(R.id.pk_vote_view);
        // Before voting, the bar reads 10% and 90% with the blue side ahead.
        assertEquals("10%", ((TextView) vote.findViewById(R.id.tv_percent_red)).getText().toString());
        assertEquals("90%", ((TextView) vote.findViewById(R.id.tv_percent_blue)).getText().toString());

        vote.findViewById(R.id.fl_vote_favor_red).performClick();
        SocialTests.settle(300);
        // the first vote asks to confirm: a vote cannot be taken back
        SocialTests.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "就选它");
        SocialTests.settle(1500);
        // The logged-in member is 1002; with one vote on each side, the bar reads 50% and 50%.
        assertEquals(Integer.valueOf(1), server.store().posts.get(3100L).vote.votes.get(1002L));
        assertEquals("50%", ((TextView) vote.findViewById(R.id.tv_percent_red)).getText().toString());
        assertEquals("50%", ((TextView) vote.findViewById(R.id.tv_percent_blue)).getText().toString());
        // the voted side's mark turns to its chosen look, the other keeps the open one
        assertTrue(((LottieAnimationView) vote.findViewById(R.id.iv_vote_favor_red)).getProgress() > 0.5f);
        assertEquals(0f, ((LottieAnimationView) vote.findViewById(R.id.iv_vote_favor_blue)).getProgress(), 0f);
    }

    /**
     * The latest dialog's decor view, so a text click can find buttons anywhere in that dialog.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void detailBarLikesExpressesFavouritesAndOpensTheMenu() throws Exception {
        SocialTests.login("13800000003", "cat123");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySlideDetail.open(list, null, 3006, "index");
        ActivitySlideDetail detail = open(shadowOf(list).getNextStartedActivity());
        Store.Post post = server.store().posts.get(3006L);

        ImageView like = detail.findViewById(R.id.publisher_bottom_like);
        like.performClick();
        SocialTests.settle(1000);
        // A plain like is stored as 1 for member 1003 and turns the button to its liked icon.
        assertEquals(Integer.valueOf(1), post.likes.get(1003L));
        assertEquals(R.mipmap.icon_publish_like_s, shadowOf(like.getDrawable()).getCreatedFromResId());
        // a long press offers the expressions: "laugh" takes the like's place
        like.performLongClick();
        SocialTests.settle(300);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.like_icon_laugh).performClick();
        SocialTests.settle(1000);
        // The expression chosen from the popup replaces the like with value 2 under the same
        // member, so each member holds one reaction per post.
        assertEquals(Integer.valueOf(2), post.likes.get(1003L));
        // the post's expression bar shows "laugh" as the chosen one
        assertTrue(((LottieAnimationView) detail.findViewById(R.id.operate_laugh_icon)).getProgress() > 0.5f);

        // favourite from the bar, then take it back from the menu
        detail.findViewById(R.id.publisher_bottom_collect).performClick();
        SocialTests.settle(1000);
        // `Store.set` gives member 1003's favourite set; the post's id is added after the bar's
        // favourite tap.
        assertTrue(Store.set(server.store().favourites, 1003L).contains(3006L));
        // The share button opens the menu dialog, and taking back the favourite there asks for
        // confirmation in a second dialog.
        detail.findViewById(R.id.publisher_bottom_share).performClick();
        SocialTests.settle(300);
        SocialTests.clickText(dialog(), "取消收藏");
        SocialTests.settle(300);
        SocialTests.clickText(dialog(), "确认");
        SocialTests.settle(1000);
        assertFalse(Store.set(server.store().favourites, 1003L).contains(3006L));
    }

    @Test
    public void toolbarFollowsUnfollowsAndOpensTheAuthor() throws Exception {
        // Logs in as member 1004, whose follow set is checked below; the post's author is member
        // 1001.
        SocialTests.login("13800000004", "help123");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySlideDetail.open(list, null, 3003, "index");
        ActivitySlideDetail detail = open(shadowOf(list).getNextStartedActivity());
        TextView follow = detail.findViewById(R.id.member_toolbar_follow_status);
        assertEquals("关注", follow.getText().toString());

        follow.performClick();
        SocialTests.settle(1000);
        // The follow is stored as 1001 in member 1004's follow set, and the button text changes to
        // match.
        assertTrue(Store.set(server.store().follows, 1004L).contains(1001L));
        assertEquals("已关注", follow.getText().toString());
        // Unfollowing asks for confirmation in a dialog, so the set only loses 1001 after the
        // dialog's button is clicked.
        follow.performClick();
        SocialTests.settle(300);
        SocialTests.clickText(dialog(), "确定");
        SocialTests.settle(1000);
        assertFalse(Store.set(server.store().follows, 1004L).contains(1001L));
        assertEquals("关注", follow.getText().toString());

        detail.findViewById(R.id.member_toolbar_nickname).performClick();
        Intent author = shadowOf(detail).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), author.getComponent().getClassName());
        // The author screen gets the author's id, 1001, through the `key_member_id` extra.
        assertEquals(1001L, author.getLongExtra("key_member_id", 0));
    }
}
