package cn.galbelor.zuiyouLite.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.common.cache.DataManager;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.main.widget.AlertCountLayout;
import cn.galbelor.zuiyouLite.ui.publish.ActivityPublishNewPost;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs "switch bottom tabs" (a guest on 消息 is asked to log in), the centre publish button, tap 主页 again to refresh,
 * unread badges that open messages and "double back to exit".
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the member's login stays for the later tests
public class MainActivityTest {
    private static StandInServer server;
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Before
    public void setUp() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void guestTappingMessagesIsAskedToLogIn() {
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(1).performClick();
        assertEquals("发现", tabHost.getCurrentTabTag());

        tabs.getChildTabViewAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("发现", tabHost.getCurrentTabTag());
    }

    @Test
    public void centreButtonOpensPublishing() {
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityPublishNewPost.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tappingHomeAgainRefreshesTheFeed() throws Exception {
        SocialTests.settle(2000);
        Store.Post post = new Store.Post();
        post.id = 3999;
        post.mid = 1004;
        post.content = "刚刚发生的新鲜事";
        post.createTime = server.store().now();
        server.store().posts.put(post.id, post);
        assertFalse(SocialTests.shows(SocialTests.texts(main), post.content));

        TabWidget tabs = main.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(0).performClick();
        SocialTests.settle(3000);
        assertTrue(SocialTests.shows(SocialTests.texts(main), post.content));
    }

    @Test
    public void unreadCountsShowAndOpenMessages() throws Exception {
        SocialTests.login("13800000002", "wang123");
        Store.Alert alert = new Store.Alert();
        alert.owner = 1002;
        alert.from = 1003;
        alert.type = "like";
        server.store().alerts.add(alert);
        DataManager.getInstance().refreshUnreadCounts();
        SocialTests.settle(1000);

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // shown for 5 s
        AlertCountLayout counts = again.findViewById(R.id.main_alert_count);
        assertEquals(View.VISIBLE, counts.getVisibility());
        assertTrue(SocialTests.texts(counts).contains("1"));
        counts.findViewById(R.id.alert_count_click).performClick();
        assertEquals("消息", ((TabHost) again.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    @Test
    public void backTwiceOnHomeExits() {
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private Intent nextStarted() {
        Intent started;
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        return started;
    }
}
