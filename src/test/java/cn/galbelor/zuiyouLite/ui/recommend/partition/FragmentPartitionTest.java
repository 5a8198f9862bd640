/*
 * Drives MainActivity to the partition tabs against the server, whose store the tests edit before
 * the screens load. openTab settles, builds the main screen, clicks a tab title in the indicator
 * and settles again. shown then picks the visible copy of a view id, because each partition page
 * has its own. One test checks the game partition's banner, category tiles and posts, and that a
 * tile opens ActivityCategoryDetail. The other blocks three topics and deletes post 3006 so the
 * movie stream comes back empty, then checks the notice and its link to the blocked-topic list.
 */
package cn.galbelor.zuiyouLite.ui.recommend.partition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;
import cn.galbelor.zuiyouLite.ui.user.block.ActivityBlockTopicList;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs: the partition feeds (游戏 / 影视) with banner and category tiles; the blocked-topics notice. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPartitionTest {
    /**
     * Static so that the class-level setup and both tests edit the same store.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
        // the app config the start loads turns both partition tabs on
        server.store().config.getJSONObject("app").put("ppcategory_game_visible", 1);
        server.store().config.getJSONObject("app").put("ppcategory_movie_visible", 1);
    }

    /**
     * Callers pass a tab title as it appears in R.id.indicator. The settles around each step give
     * the config, the main screen and the tab's feed time to load.
     */
    private static MainActivity openTab(String title) throws Exception {
        SocialTests.settle(1000); // the app config of the start
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SocialTests.settle(1500);
        SocialTests.clickText(main.findViewById(R.id.indicator), title);
        SocialTests.settle(2000);
        return main;
    }

    /** The shown view of that id (each partition page has its own). */
    private static View shown(MainActivity main, int id) {
        // Scans every View of the main screen and returns the first one that has the id and is
        // shown. A copy on a hidden page has isShown false and is skipped.
        for (View view : SocialTests.views(main, View.class)) {
            if (view.getId() == id && view.isShown()) {
                return view;
            }
        }
        // Throwing rather than returning null makes a missing view fail the test at the lookup,
        // with the id in the message.
        throw new AssertionError("no shown view " + id);
    }

    @Test
    public void gamePartitionShowsBannerTilesAndPosts() throws Exception {
        MainActivity main = openTab("游戏");
        assertEquals(View.VISIBLE, shown(main, R.id.partition_head_banner).getVisibility());
        List<String> tiles = SocialTests.texts(shown(main, R.id.partition_head_flex));
        // The tile texts must match in both order and count: exactly these two, with no other text
        // in the flex container.
        assertEquals(Arrays.asList("手游", "热帖"), tiles);
        assertTrue(SocialTests.shows(SocialTests.texts(shown(main, R.id.partition_recycler)), "今天去面试"));

        // Clicking the tile must start the category screen. Only the intent's target class is
        // checked, not its extras.
        SocialTests.clickText(shown(main, R.id.partition_head_flex), "手游");
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityCategoryDetail.class.getName(), category.getComponent().getClassName());
    }

    @Test
    public void aStreamEmptiedByBlockedTopicsSaysSoAndOpensTheBlockList() throws Exception {
        SocialTests.settle(1000);
        // Only setup matters here; the controller is dropped, and openTab builds a new main screen
        // later.
        Robolectric.buildActivity(MainActivity.class).setup(); // registers the guest
        SocialTests.settle(1500);
        // The guest id is read after registration, so the blocked topics are stored under the
        // account the feed request will use.
        long me = CacheConfig.getAccountHelper().getUserId();
        // Adds the three topic ids to the blocked set that the store holds for this user.
        Store.set(server.store().blockedTopics, me).addAll(Arrays.asList(2001L, 2002L, 2003L));
        server.store().posts.get(3006L).deleted = true; // the one post without a topic
        MainActivity main = openTab("影视");
        View notice = shown(main, R.id.partition_no_recommend);
        TextView info = notice.findViewById(R.id.empty_recommend_info);
        assertTrue(info.getText().toString().contains("解除话题屏蔽"));

        Spanned text = (Spanned) info.getText();
        // Fires the first ClickableSpan of the notice text directly, as a tap on the link would.
        // The next started activity must then be the blocked-topic list.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(info);
        assertEquals(ActivityBlockTopicList.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
