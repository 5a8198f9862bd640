/*
 * Calls CertifyChecker.checkPhoneBind twice on one plain activity: first with no one logged in,
 * when it must return false and start the login screen, then after a member logs in, when it must
 * return true and start nothing.
 */
package cn.galbelor.zuiyouLite.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job "phone-binding check before acting": a guest is sent to log in; a member with a bound phone goes on. */
@RunWith(RobolectricTestRunner.class)
public class CertifyCheckerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @Test
    public void guestIsSentToLogInAndAPhoneBoundMemberGoesOn() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Lets pending looper work finish before the guest check.
        SocialTests.settle(1000);
        assertFalse(CertifyChecker.checkPhoneBind(activity, "post", 12));
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SocialTests.login("13800000004", "help123");
        assertTrue(CertifyChecker.checkPhoneBind(activity, "post", 12));
        // getNextStartedActivity takes the intent off the queue, so null here means the second
        // call started nothing new.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
