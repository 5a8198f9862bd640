/*
 * Before each test a StandInServer is started and a member logs in, and after it the server is
 * stopped. The test opens member 1001's fans screen and then its followings screen, each built
 * from the intent its start helper recorded, and reads each screen's visible texts. One name must
 * appear among the followings but not among the fans, so the test fails if either screen reads the
 * wrong side of the follow relation.
 */
package cn.galbelor.zuiyouLite.ui.user.fans;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;
import cn.galbelor.zuiyouLite.ui.user.follower.ActivityFollowerList;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs "fans" and "followings" of a member, as the server's follow table has them. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFansListTest {
    /**
     * Assigned in setUp and stopped in tearDown around every test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SocialTests.startServer();
        SocialTests.login("13800000004", "help123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fansAndFollowingsOfAMember() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the activity from the intent that start recorded on the application,
        // so the screen runs with exactly the arguments start put in; the followings screen below
        // is opened the same way.
        ActivityFansList.start(app, 1001L, false);
        ActivityFansList fans = Robolectric.buildActivity(ActivityFansList.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SocialTests.settle(1200);
        List<String> fanTexts = SocialTests.texts(fans);
        assertTrue(fanTexts.toString(), fanTexts.contains("猫咪日记"));
        assertFalse(fanTexts.toString(), fanTexts.contains("老王说段子"));

        ActivityFollowerList.start(app, 1001L, false);
        ActivityFollowerList followings = Robolectric.buildActivity(ActivityFollowerList.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SocialTests.settle(1200);
        List<String> followTexts = SocialTests.texts(followings);
        assertTrue(followTexts.toString(), followTexts.contains("老王说段子"));
        assertTrue(followTexts.toString(), followTexts.contains("猫咪日记"));
    }
}
