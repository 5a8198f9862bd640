/*
 * Robolectric test of the member's post lists, each opened through ActivityMyPostList with a type:
 * 0 for own posts, 1 for liked posts and 2 for collections. open starts the screen, builds it from
 * the fired intent, lets it load and returns its visible texts. post reads a post's content from
 * the server's store, so expectations follow the seeded data. Each test has its own server with
 * 13800000001 logged in.
 */
package cn.galbelor.zuiyouLite.ui.me.post;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job "my posts / my likes / my collections": the Me tab's three lists show what the server holds for the member. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMyPostListTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SocialTests.startServer();
        SocialTests.login("13800000001", "orange123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a fresh activity on each call, so the three lists in the test do not share a screen.
     */
    private List<String> open(int type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityMyPostList.start(app, type);
        ActivityMyPostList activity = Robolectric.buildActivity(ActivityMyPostList.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SocialTests.settle(1500);
        return SocialTests.texts(activity);
    }

    private String post(long id) {
        return server.store().posts.get(id).content;
    }

    @Test
    public void postsLikesAndCollections() throws Exception {
        // Type 0 must show the title and post 3003 but not post 3001, which belongs to someone
        // else.
        List<String> mine = open(0);
        assertTrue(mine.toString(), mine.contains("我的发帖"));
        assertTrue(mine.toString(), SocialTests.shows(mine, post(3003)));
        assertFalse(mine.toString(), SocialTests.shows(mine, post(3001)));

        // Type 1 must list both liked posts, 3001 and 3002.
        List<String> liked = open(1);
        assertTrue(liked.toString(), SocialTests.shows(liked, post(3001)));
        assertTrue(liked.toString(), SocialTests.shows(liked, post(3002)));

        // Adds 3001 to member 1001's favourites in the store before the screen loads, so the
        // collections list must then show it while 3003 stays out.
        Store.set(server.store().favourites, 1001L).add(3001L);
        List<String> collected = open(2);
        assertTrue(collected.toString(), SocialTests.shows(collected, post(3001)));
        assertFalse(collected.toString(), SocialTests.shows(collected, post(3003)));
    }
}
