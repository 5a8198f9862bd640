package cn.galbelor.zuiyouLite.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.net.Uri;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs "start the app" (splash, then the main screen with its tabs and the server's recommended posts), "tap a splash
 * image to a topic" and "open the app from a pipi: link".
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void startShowsMainScreenWithTabsAndRecommendedPosts() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advances looper time by 10 s, so the splash's delayed hand-off runs without waiting that
        // long in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Builds the main screen from the very intent the splash sent. The loop gives network
        // threads 30 rounds of 100 ms real sleep, each followed by 500 ms of looper time, to load
        // the feed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Only shown TextViews with non-empty text count, so a tab label or a post on a hidden
        // page is not found.
        List<String> texts = texts(main);
        for (String tab : new String[]{"主页", "发现", "消息", "我的"}) {
            assertTrue(tab + " in " + texts, texts.contains(tab));
        }
        boolean postShown = false;
        // Passes if the content of any stored post begins any shown text.
        for (Store.Post post : server.store().posts.values()) {
            for (String text : texts) {
                postShown |= text.startsWith(post.content); // the row appends the topic, " #段子# "
            }
        }
        assertTrue("a recommended post in " + texts, postShown);
        // Start-up is expected to have registered a guest on the server, seen here as any member
        // with guest set.
        boolean guestRegistered = false;
        for (Store.Member member : server.store().members.values()) {
            guestRegistered |= member.guest;
        }
        assertTrue(guestRegistered);
    }

    @Test
    public void tapOnTheOperationImageOpensItsTopic() throws Exception {
        // without a splash config there is nothing to skip
        SplashActivity plain = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances only looper time: after 1.2 s the skip button is checked while the splash is
        // still up, and 10 s more then lets it move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertFalse(plain.findViewById(R.id.btn_skip).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Drains every started intent, so the later launch's reads do not pick up this launch's
        // start.
        while (shadowOf(plain).getNextStartedActivity() != null) {
            // the main screen it went on to
        }

        // A splash entry for topic 2002. st is a minute before now and et an hour after, both in
        // seconds, so the entry is current at the next launch.
        JSONObject entry = new JSONObject();
        entry.put("type", 2);
        entry.put("tid", 2002);
        entry.put("url_img", server.baseUrl() + "img/view/id/1");
        entry.put("st", System.currentTimeMillis() / 1000 - 60);
        entry.put("et", System.currentTimeMillis() / 1000 + 3600);
        entry.put("dur", 3);
        // Appended to the server's splash array, which the refresh below reads back.
        server.store().config.getJSONArray("splash").add(entry);
        // a later launch: the config cached by an earlier one is refreshed from the server
        FileUtils.writeStringToFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "splash_config.json"), "{}", "utf-8");
        // The refresh answers off the main thread. The loop polls up to 50 times at 100 ms (5 s)
        // for tid 2002 and goes on regardless, leaving a failure to the assertions below.
        CacheConfig.getSplashConfigManager().refreshSplashConfig();
        for (int i = 0; i < 50 && CacheConfig.getSplashConfigManager().getActivityConfig().tid != 2002; i++) {
            Thread.sleep(100);
        }

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // With the entry loaded the skip button is shown, unlike the plain launch above.
        assertTrue(splash.findViewById(R.id.btn_skip).isShown());
        splash.findViewById(R.id.ivSplashAd).performClick();
        Intent topic = shadowOf(splash).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        // The topic id travels as a long extra; 0 is only the default returned when the extra is
        // absent.
        assertEquals(2002L, topic.getLongExtra("key_topic_id", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the timeout no longer leaves
        // Once the tap has opened the topic, the timeout starts nothing further, such as the main
        // screen.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void pipiLinkOpensItsPostAfterTheSplash() {
        // The test expects the splash to start the main screen, and the main screen in turn to
        // open the detail of post 3002.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pipi://postdetail?id=3002"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // nextStarted skips intents without a component, so only explicit activity starts are
        // compared.
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent opened = nextStarted(main);
        assertEquals(ActivitySlideDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals(3002L, opened.getLongExtra("key_post_id", 0));
    }

    /**
     * Pops started intents until one names a component or the queue runs out. In the second case
     * it returns null.
     */
    private static Intent nextStarted(Activity activity) {
        Intent started;
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    /**
     * Collects shown texts in depth-first layout order, untrimmed.
     */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not shown prunes its whole subtree, because a descendant of a hidden view
        // is never shown itself.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
