/*
 * Robolectric tests that drive rows of the main screen's recommend list against the shared test
 * server. The server's store is seeded once with four posts, 3300 to 3303, and a god comment on
 * 3303. Each test starts MainActivity, may log a member in, and finds a row by post id with row(),
 * which pages the list until the post shows. The test then clicks or taps and checks the server
 * store or the row's views. Screens a row opens are read back from the started intents with
 * started(); openDetail() builds the detail screen from that intent.
 */
package cn.galbelor.zuiyouLite.ui.postlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;
import cn.galbelor.zuiyouLite.ui.preview.GPreviewActivity;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.slide.FragmentPostDetail;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;

import cn.jzvd.JZVideoPlayerManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs on a feed row: vote, PK vote, follow / unfollow the author, open the author or the topic, pictures full
 * screen, play an audio post, god comment actions, a web post on the detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class PostViewHolderTest {
    /**
     * Shared by every test in the class and filled once in startServer, so all tests see the same
     * seeded posts, and any votes, likes or follows an earlier test stored.
     */
    private static StandInServer server;
    private MainActivity main;
    private RecyclerView list;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
        Store store = server.store();
        // newest first in the feed: vote, PK, web, god comment
        Store.Post god = post(3303, 1, "神评帖");
        Store.Comment c = new Store.Comment();
        c.id = 4300;
        // Linking the comment to the post by pid is what lets the 3303 row show it in its god
        // comment area.
        c.pid = god.id;
        c.mid = 1001;
        c.text = "神评在此";
        c.god = true;
        // Two pictures, so the full-screen preview opened from the comment later holds exactly two
        // paths.
        c.imgs.add(store.placeholder(0x336699, 300, 300));
        c.imgs.add(store.placeholder(0x993366, 300, 300));
        c.audio = new Store.Audio();
        // Relative path; the player later receives it as the server base URL plus "/file/" plus
        // this value.
        c.audio.uri = "wav/4300.wav";
        c.audio.dur = 3;
        c.createTime = store.now();
        // Stored under its id, 4300, which the like test reads back to check likes.
        store.comments.put(c.id, c);
        // post() returns the stored object, so setting webUrl afterwards still changes the post
        // the server serves.
        post(3302, 101, "好文分享").webUrl = server.baseUrl() + "/web/3302";
        vote(post(3301, 104, "猫派还是狗派"), "猫派", "狗派");
        // Each vote() call gives the post options in the given order, so "看电影" is the second
        // option of post 3300.
        vote(post(3300, 103, "周末去哪玩"), "爬山", "看电影");
    }

    /**
     * Builds a post written by member 1003, stamps it with the store's current time, puts it into
     * the store under id and returns it for further setup.
     */
    private static Store.Post post(long id, int cType, String content) {
        Store.Post p = new Store.Post();
        p.id = id;
        p.mid = 1003;
        p.cType = cType;
        p.content = content;
        p.createTime = server.store().now();
        server.store().posts.put(id, p);
        return p;
    }

    private static void vote(Store.Post p, String... options) {
        p.vote = new Store.Vote();
        // Vote ids are derived from post ids, for example post 3300 gets vote 3400, so they do not
        // collide between the two vote posts.
        p.vote.id = p.id + 100;
        p.vote.desc = p.content;
        for (String option : options) {
            p.vote.options.add(option);
        }
    }

    /**
     * Builds a fully set-up MainActivity and waits so the first page of the feed can load before
     * the list is looked up.
     */
    private void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SocialTests.settle(2000);
        list = main.findViewById(R.id.recommend_post_list);
    }

    private PostListAdapter adapter() {
        return (PostListAdapter) list.getAdapter();
    }

    /** The row of the post, scrolled on screen; loads the next page when the post is further down. */
    private View row(long postId) throws Exception {
        // A non-negative position means the adapter already holds the post, so its row is returned
        // directly.
        if (SocialTests.position(list, postId) >= 0) {
            return SocialTests.row(list, postId);
        }
        View view = list;
        // Climbs the parents of the list until it reaches the refresh layout that owns paging.
        while (!(view instanceof SmartRefreshLayout)) {
            view = (View) view.getParent();
        }
        ((SmartRefreshLayout) view).autoLoadMore();
        SocialTests.settle(2000);
        // Recursion retries after each loaded page; it returns only once the post is in the
        // adapter.
        return row(postId);
    }

    /** The activity the screen started last of the given class. */
    private Intent started(Class<?> type) {
        Intent intent;
        // Each call consumes one started intent, so any intents of other classes taken before the
        // match are gone for later calls.
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        // Reaching here means the queue ran empty without a matching activity.
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private ActivitySlideDetail openDetail(long postId) throws Exception {
        row(postId).performClick();
        Intent intent = started(ActivitySlideDetail.class);
        // The row click must carry the post id under "key_post_id"; 0 is the default when the
        // extra is missing.
        assertEquals(postId, intent.getLongExtra("key_post_id", 0));
        // The started intent is only recorded by Robolectric, so the detail activity is built from
        // it by hand and given time to load.
        ActivitySlideDetail detail = Robolectric.buildActivity(ActivitySlideDetail.class, intent).setup().get();
        SocialTests.settle(2500);
        return detail;
    }

    /** The view with the id in the list row that shows the text (the detail pager holds several posts). */
    private static View inRow(View root, String text, int id) {
        // A match must be a direct child of a RecyclerView that holds the id and shows the text,
        // which picks the right post out of the pager.
        if (root.getParent() instanceof RecyclerView && root.findViewById(id) != null
                && SocialTests.shows(SocialTests.texts(root), text)) {
            return root.findViewById(id);
        }
        // Depth-first: children are searched in order and the first match wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = inRow(((ViewGroup) root).getChildAt(i), text, id);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no row in the subtree shows the text.
        return null;
    }

    /** A finger tap in the middle of the view. */
    private static void tapMiddle(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Coordinates are relative to the view, so the point is its centre whatever its position
        // on screen.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so it reads as a short tap and not
        // a drag or a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The wait lets handlers posted by the tap run before the caller checks for a started
        // activity.
        SocialTests.settle(600);
    }

    /**
     * Reads the shown text of a TextView found by id under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void voteInTheRowIsStoredAndShowsTheResult() throws Exception {
        start();
        SocialTests.login("13800000002", "wang123");
        // Second option of post 3300, "看电影" as seeded.
        View item = row(3300).findViewById(R.id.post_holder_vote_view).findViewById(R.id.vote_view_item_2);
        assertEquals("看电影", text(item, R.id.vote_item_description));
        // Before voting the percentages are hidden.
        assertEquals(View.GONE, item.findViewById(R.id.vote_item_percent_text).getVisibility());
        item.performClick();
        SocialTests.settle(1000);
        // The store keeps each member's pick as a 1-based option number, so the second option is
        // stored as 2 under member 1002.
        assertEquals(Integer.valueOf(2), server.store().posts.get(3300L).vote.votes.get(1002L));
        // This member is the only voter, so the chosen option holds 1 of 1 votes, 100%.
        assertEquals("100%", text(item, R.id.vote_item_percent_text));
    }

    @Test
    public void pkPostOpensFromTheListAndTakesTheVote() throws Exception {
        start();
        SocialTests.login("13800000002", "wang123");
        ActivitySlideDetail detail = openDetail(3301);
        View vote = detail.findViewById(R.id.pk_vote_view);
        // Picks the blue side; the vote is only sent after the dialog is confirmed.
        vote.findViewById(R.id.fl_vote_favor_blue).performClick();
        SocialTests.settle(300);
        // Confirms the choice in the dialog the blue click opened.
        SocialTests.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "就选它");
        SocialTests.settle(1500);
        // The blue side is stored as option 2 for member 1002.
        assertEquals(Integer.valueOf(2), server.store().posts.get(3301L).vote.votes.get(1002L));
        assertEquals("90%", text(vote, R.id.tv_percent_blue));
    }

    @Test
    public void followAndUnfollowTheAuthorOnTheOpenedPost() throws Exception {
        start();
        SocialTests.login("13800000002", "wang123");
        ActivitySlideDetail detail = openDetail(3002);
        View root = detail.getWindow().getDecorView();
        // The detail pager holds several posts, so the follow button is looked up in the row
        // showing post 3002's text.
        inRow(root, "我家猫今天学会了开门", R.id.member_view_text_follow).performClick();
        SocialTests.settle(1000);
        // Member 1002 now follows 1003, the post's author.
        assertTrue(server.store().isFollowing(1002, 1003));
        // After a follow the row swaps the follow button for the cancel button.
        View cancel = inRow(root, "我家猫今天学会了开门", R.id.member_view_cancel_follow);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(View.GONE, inRow(root, "我家猫今天学会了开门", R.id.member_view_text_follow).getVisibility());

        cancel.performClick();
        // Unfollowing needs a confirm in a dialog; the relationship is only removed after it.
        SocialTests.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        SocialTests.settle(1000);
        assertTrue(!server.store().isFollowing(1002, 1003));
        assertEquals(View.VISIBLE, inRow(root, "我家猫今天学会了开门", R.id.member_view_text_follow).getVisibility());
    }

    @Test
    public void authorNameOpensTheMemberAndTheTagOpensTheTopic() throws Exception {
        start();
        // No login is needed to open a member page from the author name.
        row(3002).findViewById(R.id.member_view_info_name).performClick();
        // The member page receives the author id, 1003, under "key_member_id".
        assertEquals(1003, started(MemberActivity.class).getLongExtra("key_member_id", 0));

        TextView content = row(3002).findViewById(R.id.post_holder_content_view);
        // Topic tags in the content are ClickableSpans; the first one found is the tag checked
        // below.
        ClickableSpan[] tags = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertTrue(content.getText().toString().contains("#萌宠#"));
        // Clicking the span directly runs its handler without touch handling.
        tags[0].onClick(content);
        // The tag's topic id, 2002, is passed under "key_topic_id".
        assertEquals(2002, started(TopicDetailActivity.class).getLongExtra("key_topic_id", 0));
    }

    @Test
    public void tapOnAPictureOpensItFullScreen() throws Exception {
        start();
        // Post 3003 has three pictures, and the tap lands in the middle of the picture area.
        tapMiddle(row(3003).findViewById(R.id.post_holder_image_content));
        Intent preview = started(GPreviewActivity.class);
        // The preview opens at index 1 among all three pictures.
        assertEquals(1, preview.getIntExtra("position", -1));
        assertEquals(3, preview.getParcelableArrayListExtra("imagePaths").size());
    }

    @Test
    public void audioPostPlaysAndPausesInTheRow() throws Exception {
        // Every MediaPlayer the shadow creates reports a 3000 ms track, so it can prepare and
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        start();
        View row = row(3007);
        assertEquals("给大家讲个冷笑话", text(row, R.id.voice_desc_active));
        row.findViewById(R.id.voice_play).performClick();
        SocialTests.settle(500);
        // The shared voice player now belongs to post 3007.
        assertEquals(3007, JZVideoPlayerManager.getCurrentVoicePlayer().postId);
        assertTrue(JZVideoPlayerManager.getCurrentVoicePlayer().isPlaying());
        // The seek bar is enabled once playback runs.
        assertTrue(row.findViewById(R.id.seekbar).isEnabled());
        row.findViewById(R.id.voice_play).performClick();
        // No settle is needed: the second click pauses playback at once.
        assertTrue(!JZVideoPlayerManager.getCurrentVoicePlayer().isPlaying());
    }

    @Test
    public void godCommentLikesAndOpensThePostAtTheComments() throws Exception {
        start();
        SocialTests.login("13800000002", "wang123");
        View god = row(3303).findViewById(R.id.post_holder_god_comment);
        assertEquals(View.VISIBLE, god.getVisibility());
        assertTrue(SocialTests.shows(SocialTests.texts(god), "神评在此"));
        // The like button inside the god comment area, not the post's own like.
        god.findViewById(R.id.up_click_view).performClick();
        SocialTests.settle(1000);
        // The store counts one like by member 1002 on comment 4300.
        assertEquals(Integer.valueOf(1), server.store().comments.get(4300L).likes.get(1002L));
        assertEquals("1", text(god, R.id.up_share_text_up));

        // Reset first, so the check below proves the click set the static flag and not an earlier
        // test.
        FragmentPostDetail.shouldScrollToComment = false;
        // A click on the comment area opens the post's detail screen.
        god.performClick();
        assertEquals(3303, started(ActivitySlideDetail.class).getLongExtra("key_post_id", 0));
        // The flag tells the detail page to scroll to the comments.
        assertTrue(FragmentPostDetail.shouldScrollToComment);
    }

    @Test
    public void godCommentPictureOpensFullScreenAndItsVoicePlays() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Records each MediaPlayer created from here on, so the test can count and inspect them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        start();
        View god = row(3303).findViewById(R.id.post_holder_god_comment);
        // Taps the middle of the comment's two-picture area.
        tapMiddle(god.findViewById(R.id.god_comment_image_view));
        Intent preview = started(GPreviewActivity.class);
        // The preview opens at index 1 of the comment's two pictures.
        assertEquals(1, preview.getIntExtra("position", -1));
        assertEquals(2, preview.getParcelableArrayListExtra("imagePaths").size());

        god.findViewById(R.id.god_comment_sound_view).performClick();
        SocialTests.settle(500);
        // Exactly one player, created by the sound view click.
        assertEquals(1, players.size());
        // The player is fed the server URL built from the comment's audio uri.
        assertEquals(DataSource.toDataSource(server.baseUrl() + "/file/wav/4300.wav"), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void webPostLoadsItsPageOnTheDetailPage() throws Exception {
        start();
        ActivitySlideDetail detail = openDetail(3302);
        ViewGroup container = detail.findViewById(R.id.post_holder_web_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The web page is the container's first child.
        WebView web = (WebView) container.getChildAt(0);
        assertEquals(server.baseUrl() + "/web/3302", shadowOf(web).getLastLoadedUrl());
    }
}
