package cn.galbelor.zuiyouLite.ui.me.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.galbelor.zuiyouLite.R;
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

/** Job "edit my profile": the screen shows the member's data; choosing the other gender is stored by the server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEditProfileTest {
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
    public void showsProfileAndChangesGender() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // start is given the application; the intent it fires is taken from the shadow and used to
        // build the activity, so the activity receives whatever extras start puts in.
        ActivityEditProfile.start(app);
        ActivityEditProfile activity = Robolectric.buildActivity(ActivityEditProfile.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SocialTests.settle(800);
        List<String> texts = SocialTests.texts(activity);
        assertTrue(texts.toString(), texts.contains("小橘子"));
        assertTrue(texts.toString(), texts.contains("每天分享一点快乐"));

        // Checking the stored value before the click proves the later value of 1 comes from the
        // click, not from the seed data.
        assertEquals(2, server.store().members.get(1001L).gender);
        activity.findViewById(R.id.edit_profile_male).performClick();
        SocialTests.settle(800);
        assertEquals(1, server.store().members.get(1001L).gender);
    }
}
