package cn.galbelor.zuiyouLite.ui.me.review;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job "my reviews": the member's own comments, not the others'. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMyReviewListTest {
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

    @Test
    public void showsOwnComments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityMyReviewList.start(app);
        ActivityMyReviewList activity = Robolectric.buildActivity(ActivityMyReviewList.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The long settle gives the list time to fetch from the server before texts are read.
        SocialTests.settle(1500);

        List<String> texts = SocialTests.texts(activity);
        assertTrue(texts.toString(), texts.contains("我的评论"));
        // Comment texts come from the store, so the check keeps working if the seed text changes.
        assertTrue(texts.toString(), SocialTests.shows(texts, server.store().comments.get(4001L).text));
        assertFalse(texts.toString(), SocialTests.shows(texts, server.store().comments.get(4002L).text));
    }
}
