/*
 * Exercises the recommend feed inside MainActivity against the shared server from TestServer.
 * startServer seeds the store with twelve older posts and one post by member 1004. Most tests call
 * start, which builds MainActivity, waits for the first page and keeps the list, and rows are
 * found by post id through SocialTests. The store is shared by all tests, so counts are taken from
 * it rather than fixed. Two tests build RecommendAdapter or RecommendListModel directly, swapping
 * config or the account api and restoring them in finally.
 */
package cn.galbelor.zuiyouLite.ui.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.api.account.AccountApi;
import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.json.account.GuestRegisterJson;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.common.AppConfig;
import cn.galbelor.zuiyouLite.common.AutoPlayManager;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.cache.ConfigManager;
import cn.galbelor.zuiyouLite.common.network.NetworkMonitor;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.json.config.AppConfigJson;
import cn.galbelor.zuiyouLite.json.config.FeedFlowHeader;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;
import cn.galbelor.zuiyouLite.ui.postlist.PostListAdapter;
import cn.galbelor.zuiyouLite.ui.publish.ActivityPublishNewPost;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import rx.Observable;

/**
 * Jobs on the recommended feed: the cached list first, pull, load more, open, like / dislike, share, delete own post, a new post appears,
 * autoplay of a video on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentRecommendTest {
    /**
     * main and list are set per test, either by start or directly in the test.
     */
    private static StandInServer server;
    private MainActivity main;
    private RecyclerView list;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
        server.store().config.remove("ad"); // pages of posts only: no feed ad rows
        // older posts than the seed's, so that the feed has a second page
        for (int i = 0; i < 12; i++) {
            Store.Post post = new Store.Post();
            post.id = 3100 + i;
            post.mid = 1003;
            post.content = "旧帖子" + i;
            post.createTime = server.store().now() - 100000 - i;
            server.store().posts.put(post.id, post);
        }
        // Post 3200 is owned by member 1004, the account the tests log into, so its share sheet
        // offers delete.
        Store.Post own = new Store.Post();
        own.id = 3200;
        own.mid = 1004;
        own.content = "官方小助手的帖子";
        own.createTime = server.store().now();
        server.store().posts.put(own.id, own);
    }

    private void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SocialTests.settle(2000);
        list = main.findViewById(R.id.recommend_post_list);
    }

    /**
     * Climbs the parents from the list to the nearest SmartRefreshLayout, which drives
     * pull-to-refresh and load-more.
     */
    private SmartRefreshLayout refreshLayout() {
        View view = list;
        while (!(view instanceof SmartRefreshLayout)) {
            view = (View) view.getParent();
        }
        return (SmartRefreshLayout) view;
    }

    /**
     * Turns InterruptedException into AssertionError, so clickText can settle without declaring
     * it.
     */
    private static void settle() {
        try {
            SocialTests.settle(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private PostListAdapter adapter() {
        return (PostListAdapter) list.getAdapter();
    }

    private View row(long postId) throws Exception {
        return SocialTests.row(list, postId);
    }

    @Test
    public void pullRefreshesAndLoadMoreAppendsTheNextPage() throws Exception {
        start();
        // After a pull the feed holds one page of 10 posts.
        refreshLayout().autoRefresh();
        SocialTests.settle(2000);
        assertEquals(10, adapter().getItemCount());
        refreshLayout().autoLoadMore();
        SocialTests.settle(2000);
        int shown = 0;
        for (Store.Post post : server.store().posts.values()) {
            shown += post.deleted ? 0 : 1; // the other tests delete and publish one each
        }
        // Two pages make 20 posts, unless fewer undeleted posts exist: a delete or publish from
        // other tests changes the count, so the undeleted posts are counted first.
        assertEquals(Math.min(20, shown), adapter().getItemCount());
        long last = adapter().getItem(adapter().getItemCount() - 1).getId();
        // The older seeded posts are the oldest in the store, so the second page ends with one of
        // 3100 to 3111.
        assertTrue(last >= 3100 && last < 3112);
    }

    @Test
    public void aSecondStartShowsTheCachedListAndRefreshesItAfterAnHour() throws Exception {
        // The first start loads and keeps the list, then is destroyed before post 3300 is added to
        // the store.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        SocialTests.settle(2000);
        first.pause().stop().destroy();
        Store.Post fresh = new Store.Post();
        fresh.id = 3300;
        fresh.mid = 1003;
        fresh.content = "刚刚发生的新鲜事";
        fresh.createTime = server.store().now();
        server.store().posts.put(fresh.id, fresh);

        // the second start shows the list the first one kept, without asking the server
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        main = second.get();
        SocialTests.settle(2000);
        list = main.findViewById(R.id.recommend_post_list);
        assertEquals(10, adapter().getItemCount());
        // -1 means 3300 is absent, which proves the second start showed the kept list without
        // asking the server.
        assertEquals(-1, position(3300));

        // an hour after the last refresh, coming back refreshes it
        CacheConfig.getCommonPrefs().edit().putLong(AppConfig.getRefreshRecommendKey("all"),
                System.currentTimeMillis() - 2 * 60 * 60 * 1000L).commit();
        // The refresh time for "all" was set two hours back, past the hour, so resuming refreshes
        // and 3300 comes first as the newest post.
        second.pause().resume();
        SocialTests.settle(2000);
        assertEquals(0, position(3300));
    }

    private int position(long postId) {
        return SocialTests.position(list, postId);
    }

    @Test
    public void tapOnARowOpensThePost() throws Exception {
        start();
        long postId = adapter().getItem(0).getId();
        // Tapping the first row must open ActivitySlideDetail for that row's post id.
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySlideDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(postId, detail.getLongExtra("key_post_id", 0));
    }

    @Test
    public void likeAndDislikeReachTheServerAndUndo() throws Exception {
        start();
        // Logs in as member 1004, whose entry in post.likes is checked below.
        SocialTests.login("13800000004", "help123");
        Store.Post post = server.store().posts.get(3002L);
        View up = row(3002).findViewById(R.id.operate_up_click);
        up.performClick();
        SocialTests.settle(1000);
        // A like stores 1 and a dislike stores -1; undoing removes the entry.
        assertEquals(Integer.valueOf(1), post.likes.get(1004L));
        View down = row(3002).findViewById(R.id.operate_down_click);
        down.performClick(); // straight from like to dislike
        SocialTests.settle(1000);
        assertEquals(Integer.valueOf(-1), post.likes.get(1004L));
        down.performClick();
        SocialTests.settle(1000);
        assertNull(post.likes.get(1004L));

        // Two likes in a row toggle the like back off.
        up.performClick();
        SocialTests.settle(1000);
        up.performClick();
        SocialTests.settle(1000);
        assertNull(post.likes.get(1004L));
    }

    @Test
    public void shareSheetCopiesTheLinkAndDeletesOwnPost() throws Exception {
        start();
        SocialTests.login("13800000004", "help123");
        // The link copied from the share sheet must contain the post id 3200.
        row(3200).findViewById(R.id.operate_share_click).performClick();
        clickText(ShadowDialog.getLatestDialog(), "复制链接");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("3200"));

        row(3200).findViewById(R.id.operate_share_click).performClick();
        clickText(ShadowDialog.getLatestDialog(), "删除");
        // Delete asks for confirmation; after it, the store flags the post and the feed drops its
        // row.
        clickText(ShadowDialog.getLatestDialog(), "确定");
        SocialTests.settle(1500);
        assertTrue(server.store().posts.get(3200L).deleted);
        for (int i = 0; i < adapter().getItemCount(); i++) {
            assertTrue(adapter().getItem(i).getId() != 3200);
        }
    }

    @Test
    public void aPublishedPostAppearsAtTheTop() throws Exception {
        start();
        SocialTests.login("13800000004", "help123");
        TopicInfoBean topic = new TopicInfoBean();
        topic.topicID = 2001;
        topic.topicName = "今日份快乐";
        // Publishes through the real publish screen as member 1004 into topic 2001.
        ActivityPublishNewPost.openForTopic(main, topic);
        ActivityPublishNewPost publish = Robolectric.buildActivity(ActivityPublishNewPost.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) publish.findViewById(R.id.publish_post_edit)).setText("刚发的新帖");
        publish.findViewById(R.id.publish_post_send).performClick();
        SocialTests.settle(3000);
        Store.Post stored = null;
        for (Store.Post post : server.store().posts.values()) {
            // Keeps the last post that matches both content and member.
            stored = "刚发的新帖".equals(post.content) && post.mid == 1004 ? post : stored;
        }
        assertTrue("post stored", stored != null);
        // The new post must head the feed without a manual refresh.
        assertEquals(stored.id, adapter().getItem(0).getId());
        assertTrue(SocialTests.shows(SocialTests.texts(row(stored.id)), "刚发的新帖"));
    }

    @Test
    public void aVideoRowPlaysByItselfOnWifiWhenAutoplayIsOn() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network, then has NetworkMonitor read it, and turns on
        // autoplay on Wi-Fi before the feed starts.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkMonitor.refreshNetworkState();
        AutoPlayManager.getInstance().setAutoPlayOnWifi(true);
        start();
        int position = -1;
        for (int i = 0; i < adapter().getItemCount(); i++) {
            // Finds the row of post 3004; position must be above 0, and no player runs before the
            // scroll.
            position = adapter().getItem(i).getId() == 3004 ? i : position;
        }
        assertTrue(position > 0);
        assertTrue(JZVideoPlayerManager.getCurrentJzvd() == null);
        // the list comes to rest with the video row on screen
        list.smoothScrollToPosition(position);
        SocialTests.settle(1500);
        assertTrue(JZMediaManager.isPlaying());
        // The playing player's positionInList must be the row scrolled to.
        assertEquals(position, JZVideoPlayerManager.getCurrentJzvd().positionInList);
        // the video box takes the row's width
        assertEquals(list.getWidth(), ((View) JZVideoPlayerManager.getCurrentJzvd().getParent()).getWidth());
    }

    /** With the feed header shown, a removed topic's post takes away its own row, one below its index. */
    @Test
    public void aRemovedTopicTakesItsPostsRowUnderTheHeader() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor reads the config, so it gets a header while it runs; the original config
        // is restored in finally, even if construction fails.
        ConfigManager configs = CacheConfig.getConfigManager();
        AppConfigJson appConfig = configs.appConfig;
        configs.appConfig = new AppConfigJson();
        configs.appConfig.config = new AppConfigJson.Config();
        configs.appConfig.config.header = new FeedFlowHeader();
        RecommendAdapter adapter;
        try {
            adapter = new RecommendAdapter(activity, null);
        } finally {
            configs.appConfig = appConfig;
        }
        List<PostItem> posts = new ArrayList<>();
        // Post 1 gets topic 21 and post 2 gets topic 22.
        for (long id = 1; id <= 2; id++) {
            PostDataBean post = new PostDataBean();
            post.postId = id;
            post.topic = new TopicInfoBean();
            post.topic.topicID = 20 + id;
            posts.add(post);
        }
        adapter.setItems(posts, false);
        // Holds the start of the last removed range reported by the adapter.
        final int[] removed = {-1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed[0] = start;
            }
        });
        // Post 2 sits at item index 1, and with the header at row 0 its row is 2.
        adapter.removeByTopicId(22);
        // the header is row 0, the second post row 2
        assertEquals(2, removed[0]);
    }

    /** Without an account, a refused guest registration ends the load as empty instead of leaving the feed waiting. */
    @Test
    public void aRefusedGuestRegistrationEndsTheLoadAsEmpty() throws Exception {
        // Reads the private api field of the AccountManager singleton. It keeps the original field
        // and the user id, and restores both in finally.
        Field api = AccountManager.class.getDeclaredField("api");
        api.setAccessible(true);
        Object real = api.get(AccountManager.getInstance());
        long mid = CacheConfig.getAccountHelper().getUserId();
        final boolean[] empty = {false};
        try {
            api.set(AccountManager.getInstance(), new AccountApi() {
                @Override
                public Observable<GuestRegisterJson> registerGuest(String did) {
                    return Observable.error(new IOException("offline"));
                }
            });
            // A member id of 0 leaves no account, so loading posts first tries the guest
            // registration that is made to fail.
            CacheConfig.getAccountHelper().setMid(0);
            RecommendListModel model = new RecommendListModel();
            model.setNavigatorTag(new NavigatorTag("all", "推荐", ""));
            model.loadPosts("", true, new RecommendListModel.LoadCallback() {
                @Override
                public void onLoaded(List<PostDataBean> posts) {
                }

                @Override
                public void onEmpty() {
                    empty[0] = true;
                }
            });
            SocialTests.settle(800);
        } finally {
            api.set(AccountManager.getInstance(), real);
            CacheConfig.getAccountHelper().setMid(mid);
        }
        // The failed registration must reach onEmpty, so the feed does not wait for ever.
        assertTrue(empty[0]);
    }

    /** Clicks the view (or its clickable parent) showing the text in the dialog. */
    static void clickText(Dialog dialog, String text) {
        // Finds the first view showing exactly the text, climbs to its nearest clickable ancestor,
        // clicks it and settles 300 ms.
        View view = find(dialog.getWindow().getDecorView(), text);
        assertTrue(text + " shown", view != null);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /**
     * Depth-first, children in order: returns the first TextView whose whole text equals the text,
     * or null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
