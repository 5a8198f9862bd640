/*
 * Builds ActivitySelectTopicNew without an intent and waits for its topics from the shared server.
 * It then taps the row showing topic 2002's name and expects the screen to finish with that
 * topic's id and name as result extras.
 */
package cn.galbelor.zuiyouLite.ui.publish.selecttopicnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: select a topic from the simple list. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySelectTopicNewTest {
    /**
     * Set once before the test and used to look up topic 2002's name.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void tappedTopicIsReturned() throws Exception {
        ActivitySelectTopicNew select = Robolectric.buildActivity(ActivitySelectTopicNew.class).setup().get();
        SocialTests.settle(1500);
        // clickText searches the whole decor view, so the row is found wherever it sits in the
        // layout.
        SocialTests.clickText(select.getWindow().getDecorView(), server.store().topics.get(2002L).name);
        assertTrue(select.isFinishing());
        assertEquals(2002L, shadowOf(select).getResultIntent().getLongExtra("key_topic_id", 0));
        // The expected name is the literal that the seeded store gives topic 2002, passed back
        // under key_topic_name.
        assertEquals("萌宠", shadowOf(select).getResultIntent().getStringExtra("key_topic_name"));
    }
}
