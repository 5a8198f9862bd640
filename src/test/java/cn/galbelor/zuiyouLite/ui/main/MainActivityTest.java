package cn.galbelor.zuiyouLite.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.api.abtest.ABTestConfig;
import cn.galbelor.zuiyouLite.common.cache.VersionUpdater;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.main.widget.AlertCountLayout;
import cn.galbelor.zuiyouLite.ui.publish.ActivityPublishNewPost;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.setting.protect.YouthProtectionActivity;
import cn.galbelor.zuiyouLite.ui.setting.protect.YouthProtectionHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs "switch bottom tabs" (a guest on 消息 is asked to log in, youth mode on 发现 opens youth protection), the
 * centre publish button, tap 主页 again to refresh, unread badges that open messages, "double back to exit", the update
 * prompt and the daily points at start.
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

        // in youth mode 发现 opens youth protection and stays on the last tab
        tabs.getChildTabViewAt(0).performClick();
        YouthProtectionHelper.savePassword("1234");
        try {
            tabs.getChildTabViewAt(1).performClick();
            assertEquals(YouthProtectionActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertEquals("主页", tabHost.getCurrentTabTag());
        } finally {
            YouthProtectionHelper.savePassword("");
        }
    }

    @Test
    public void centreButtonOpensPublishing() {
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityPublishNewPost.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void centreButtonOpensThePublishDialogInItsExperiment() throws Exception {
        JSONObject experiment = server.store().config.getJSONObject("abtest").getJSONObject("experiments")
                .getJSONObject("pipi_publish_dialog_new");
        experiment.put("show_dialog", 1);
        try {
            // the experiments are fetched at start: fetch them again, then start anew
            final CountDownLatch fetched = new CountDownLatch(1);
            ABTestConfig.init(main, fetched::countDown);
            assertTrue(fetched.await(5, TimeUnit.SECONDS));
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
            SocialTests.settle(500);
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            for (int id : new int[]{R.id.publish_post, R.id.publish_image, R.id.publish_video}) {
                View item = dialog.findViewById(id);
                assertTrue(item.isShown() && item.getWidth() > 0 && item.getHeight() > 0);
            }
            assertTrue(SocialTests.texts(dialog).containsAll(Arrays.asList("发帖", "图片", "视频")));
            SocialTests.clickText(dialog, "发帖");
            assertEquals(ActivityPublishNewPost.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            experiment.put("show_dialog", 0);
        }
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

        // the server's counts show at this start (the floating counts for 5 s, and the 消息 badge)
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertCountLayout counts = again.findViewById(R.id.main_alert_count);
        for (int i = 0; i < 100 && counts.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(View.VISIBLE, counts.getVisibility());
        assertTrue(SocialTests.texts(counts).contains("1"));
        TabWidget tabs = again.findViewById(android.R.id.tabs);
        assertEquals("1", ((TextView) tabs.getChildTabViewAt(3).findViewById(R.id.badge_new)).getText().toString());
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

    @Test
    public void updatePromptShowsANewVersionAtStart() throws Exception {
        JSONObject version = new JSONObject();
        version.put("package", "com.tiantiankan.video");
        version.put("version", "1.7.0");
        version.put("version_type", "update");
        version.put("notification_type", "alert");
        version.put("url", server.baseUrl() + "apk/1.7.0.apk");
        version.put("desc", "修复了一些问题");
        JSONArray versions = new JSONArray();
        versions.add(version);
        server.store().config.put("versions", versions);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // the server's answer is kept before the prompt's timer (1 s) runs
            for (int i = 0; i < 100 && !VersionUpdater.getInstance().hasUpdate(); i++) {
                Thread.sleep(50);
            }
            SocialTests.settle(300);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog != null && dialog.isShowing());
            assertTrue(SocialTests.shows(SocialTests.texts(dialog.getWindow().getDecorView()), "发现新版本"));
        } finally {
            server.store().config.put("versions", new JSONArray());
        }
    }

    @Test
    public void welcomePointsShowAtTheFirstStartOfTheDay() throws Exception {
        // the reward's answer comes after a random wait of up to 30 s on the main thread, and
        // the notice then shows for a moment
        SocialTests.login("13800000003", "cat123");
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).create();
        View notify = again.get().findViewById(R.id.day_login_dialog);
        // a short wait's notice can come and go while the new screen settles, so what it shows is kept at its
        // first layout on screen
        List<String> shown = new ArrayList<>();
        notify.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (notify.isShown() && shown.isEmpty()) {
                shown.addAll(SocialTests.texts(notify));
            }
        });
        again.start().postCreate(null).resume().visible().topActivityResumed(true);
        // the delay starts once the answer is back, which takes longer on a busy machine
        for (int i = 0; i < 100 && server.store().members.get(1003L).rewardPoints != 5; i++) {
            SocialTests.settle(100);
        }
        // the answer may reach the main thread a few clock steps later still, so the clock runs past the
        // longest wait with room to spare
        for (int i = 0; i < 40 && shown.isEmpty(); i++) {
            SocialTests.settle(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(shown.contains("5"));
        assertEquals(5, server.store().members.get(1003L).rewardPoints);
    }

    private Intent nextStarted() {
        Intent started;
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        return started;
    }
}
