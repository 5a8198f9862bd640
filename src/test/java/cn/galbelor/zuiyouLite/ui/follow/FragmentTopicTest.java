package cn.galbelor.zuiyouLite.ui.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabWidget;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.RealTabHost;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.ActivityConfigInfo;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs "the 发现 tab" (banner, followed and hot topics), "follow a topic" from its hot list and the festival overlay. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.Host.class, RealTabHost.Spec.class})
public class FragmentTopicTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SocialTests.startServer();
        SocialTests.login("13800000003", "cat123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTopicsAndFollowsAHotOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SocialTests.settle(800);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        SocialTests.settle(1500);

        // the server's banners are pages of the banner
        ViewPager banner = main.findViewById(R.id.banner_pager_view);
        assertTrue(banner.getChildCount() > 0);
        // a tap on the shown page, as high as a finger, opens its topic
        for (int i = 0; i < banner.getChildCount(); i++) {
            View page = banner.getChildAt(i);
            if (page.getLeft() <= banner.getScrollX() && banner.getScrollX() < page.getRight()) {
                assertTrue(page.getHeight() >= 48 * page.getResources().getDisplayMetrics().density);
                page.performClick();
            }
        }
        Intent opened;
        do {
            opened = shadowOf(main).getNextStartedActivity();
        } while (opened != null && opened.getComponent() == null);
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(server.store().topics.containsKey(opened.getLongExtra("key_topic_id", 0)));
        // 猫咪日记 follows 今日份快乐 and 萌宠, not 段子
        List<String> followed = SocialTests.texts(main);
        assertTrue(followed.toString(), followed.contains("今日份快乐"));
        assertTrue(followed.toString(), followed.contains("萌宠"));

        ((ViewPager) main.findViewById(R.id.frag_follow_viewpager)).setCurrentItem(1);
        SocialTests.settle(1500);
        RecyclerView hot = main.findViewById(R.id.hot_topic_recycler_view);
        View row = null;
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (SocialTests.texts(hot.getChildAt(i)).contains("段子")) {
                row = hot.getChildAt(i);
            }
        }
        assertTrue(SocialTests.texts(hot).toString(), row != null);
        row.findViewById(R.id.hot_topic_item_follow).performClick();
        SocialTests.settle(800);
        assertTrue(server.store().topics.get(2003L).followers.contains(1003L));
    }

    /** Job "festival overlay": when the app config names a festival page, the 发现 tab shows it over the topics. */
    @Test
    public void festivalPageFromConfigIsShown() throws Exception {
        String url = server.baseUrl() + "/pp/festival";
        server.store().config.getJSONObject("app").put("festival_activity_url", url);
        // a cached config lets the app ask the server for the newer one, as on every later start
        File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app_config.json");
        FileWriter writer = new FileWriter(cached);
        writer.write("{\"version\":1,\"config\":{}}");
        writer.close();
        CacheConfig.getConfigManager().refreshAppConfig();
        SocialTests.settle(800);
        assertEquals(url, CacheConfig.getConfigManager().getActivityUrl());
        FragmentTopic.festivalVisible = true; // as at a fresh start (an earlier test in this JVM may have closed it)

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SocialTests.settle(800);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        SocialTests.settle(800);
        try {
            assertTrue(main.findViewById(R.id.festival_web_root).isShown());
            WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.festival_web_container)).getChildAt(0);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
        } finally {
            // the app keeps its config for later tests of this JVM: take the page out again
            server.store().config.getJSONObject("app").remove("festival_activity_url");
            CacheConfig.getConfigManager().refreshAppConfig();
            SocialTests.settle(800);
        }
    }

    /** A malformed banner cache, as after a partial write, is loaded from the server instead. */
    @Test
    public void aMalformedBannerCacheIsLoadedFromTheServer() throws Exception {
        File dir = new File(CacheConfig.getCacheSettings().getCacheDir());
        dir.mkdirs();
        FileWriter writer = new FileWriter(new File(dir, "topic_banner_v2.dat"));
        writer.write("{\"list\":[");
        writer.close();
        final List<ActivityConfigInfo> loaded = new ArrayList<>();
        new TopicBannerModel().loadBanner(new TopicBannerModel.BannerListener() {
            @Override
            public void onLoaded(List<ActivityConfigInfo> banners) {
                loaded.addAll(banners);
            }

            @Override
            public void onEmpty() {
            }
        });
        SocialTests.settle(800);
        assertTrue(!loaded.isEmpty());
    }
}
