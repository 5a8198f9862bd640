package cn.galbelor.zuiyouLite.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.follow.search.ActivitySearchUser;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;
import cn.melsania.jsbridge.JsBridgeParams;

import java.util.List;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs: switch home feed tabs (a guest on 关注 is asked to log in), the search entry, a reviewer's check-post entry in
 * its place, the refresh button, the follow feed (pull to see).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the guest's test before the member's login
public class FragmentHomeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Makes sure the shared server is up before any screen is built; the return value is
        // dropped because the tests that need the store call TestServer.get() again.
        TestServer.get();
    }

    private static MainActivity start() throws Exception {
        // setup() runs the activity through create, start and resume. The 2000 ms settle then lets
        // the first feed requests answer before any view is inspected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SocialTests.settle(2000);
        return main;
    }

    private static void tapTab(MainActivity main, String title) throws Exception {
        // Tab titles on the home page are looked up under R.id.indicator; the other overload takes
        // any container, such as the bottom android.R.id.tabs.
        tapTab(main.findViewById(R.id.indicator), title);
    }

    private static void tapTab(View tabs, String title) throws Exception {
        View tab = find(tabs, title);
        // The matching TextView may not take clicks itself, so the walk climbs to the first
        // clickable ancestor. A title that is not on screen makes find return null, and this line
        // then throws NullPointerException.
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        SocialTests.settle(500);
    }

    /**
     * Pre-order, depth-first search: a view is tested before its children, and the first TextView
     * whose whole text equals the title wins, else null.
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

    private static Intent nextStarted(MainActivity main) {
        Intent started;
        do {
            // Each call takes an intent off the shadow's queue. Intents with no component
            // (implicit ones) are consumed and skipped, so the loop returns the first explicit
            // start, or null once the queue is empty.
            started = shadowOf(main).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    @Test
    public void feedTabsSwitchAndAGuestOnFollowIsAskedToLogIn() throws Exception {
        MainActivity main = start();
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        // the very first move from 推荐 to 关注 asks too
        tapTab(main, "关注");
        // Even the first tap on 关注 starts ActivityLogin for a guest.
        assertEquals(ActivityLogin.class.getName(), nextStarted(main).getComponent().getClassName());
        tapTab(main, "段子");
        // With the layout used here, the 段子 tab maps to pager page 4.
        assertEquals(4, pager.getCurrentItem());
        tapTab(main, "推荐");
        tapTab(main, "关注");
        // Page 0 is asserted right after the 关注 tap, together with a second login request.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(ActivityLogin.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void refreshButtonReloadsTheShownFeed() throws Exception {
        MainActivity main = start();
        StandInServer server = TestServer.get();
        Store.Post fresh = new Store.Post();
        fresh.id = 3301;
        fresh.mid = 1003;
        fresh.content = "刷新后才看到的帖子";
        // createTime comes from the store's own clock, not the JVM's.
        fresh.createTime = server.store().now();
        server.store().posts.put(fresh.id, fresh);
        RecyclerView list = main.findViewById(R.id.recommend_post_list);
        // Before the refresh the new text must be absent, so the later assertion proves the reload
        // and not the first load.
        assertFalse(SocialTests.shows(SocialTests.texts(list), "刷新后才看到的帖子"));
        View refresh = main.findViewById(R.id.recommend_refresh_new);
        // The button must be shown and laid out with a nonzero width, so the click is one a user
        // could make.
        assertTrue(refresh.isShown() && refresh.getWidth() > 0);
        refresh.performClick();
        SocialTests.settle(2000);
        assertTrue(SocialTests.shows(SocialTests.texts(list), "刷新后才看到的帖子"));
    }

    @Test
    public void reviewerGetsTheCheckPostEntryInPlaceOfSearch() throws Exception {
        MainActivity main = start();
        // Signs in as the account the test name calls a reviewer, before the tab round-trip below
        // rebuilds the header.
        SocialTests.login("13800000004", "help123");
        // 我的 fetches the member's account info; back on 主页 its header is built again
        tapTab(main.findViewById(android.R.id.tabs), "我的");
        tapTab(main.findViewById(android.R.id.tabs), "主页");
        // For this account the same view id that opens search for others must start WebActivity.
        main.findViewById(R.id.frag_follow_search).performClick();
        Intent web = nextStarted(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The page address travels as a serialized JsBridgeParams under key_web_params; https plus
        // ApiUrls.getHost() plus /check/post is expected exactly.
        assertEquals("https://" + ApiUrls.getHost() + "/check/post", ((JsBridgeParams) web.getSerializableExtra("key_web_params")).url);
        // the next test (searchEntryOpensSearch) runs as 13800000001, who is no reviewer
        SocialTests.login("13800000001", "orange123");
        // Refreshing the account helper and settling applies the switched account before this test
        // ends, so the next test's new screen sees it.
        CacheConfig.getAccountHelper().refresh();
        SocialTests.settle(1000);
    }

    @Test
    public void searchEntryOpensSearch() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.frag_follow_search).performClick();
        // For a member who is no reviewer, the entry opens ActivitySearchUser.
        assertEquals(ActivitySearchUser.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void followFeedShowsPostsOfFollowedMembersAndTopics() throws Exception {
        MainActivity main = start();
        SocialTests.login("13800000002", "wang123");
        tapTab(main, "关注");
        // the feed was asked as a guest when the screen came up: the member pulls it down
        ((SmartRefreshLayout) main.findViewById(R.id.follow_post_refresh_layout)).autoRefresh();
        SocialTests.settle(2000);
        RecyclerView list = main.findViewById(R.id.follow_post_recycler);
        List<String> texts = SocialTests.texts(list);
        // 1002 follows the topics 段子 and 今日份快乐
        assertTrue(texts.toString(), SocialTests.shows(texts, "周末去爬山"));
        assertTrue(texts.toString(), SocialTests.shows(texts, "今天去面试"));
    }
}
