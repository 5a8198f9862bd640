/*
 * Checks the two time rules of youth protection against real server answers. The curfew test
 * points the helper's time source at the shared server and runs `checkCurfew`. It then reads the
 * server's `Date` header itself and expects a blocking screen of type 4 only when that hour falls
 * from 22:00 to before 6:00. The usage-limit test runs the main screen, moves Robolectric's clock
 * past an hour while it is paused, and on resume expects the limit dialog. That dialog's button
 * must lead to the code screen with type 6. Both tests save a code first, so protection is on when
 * the checks run.
 */
package cn.galbelor.zuiyouLite.ui.setting.protect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.debug.DebugSettings;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** Job "youth protection curfew": the time comes from the time server (the stand-in); 22:00-6:00 opens the blocking screen. */
@RunWith(RobolectricTestRunner.class)
public class YouthProtectionHelperTest {
    /**
     * Shared by both tests; `TestServer.get()` hands back the same running server each time.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void curfewFollowsServerTime() throws Exception {
        DebugSettings.getInstance().setTimeServerUrl(server.baseUrl() + "/");
        YouthProtectionHelper.savePassword("1234");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YouthProtectionHelper.checkCurfew(activity);
        // Alternates real sleeps with idling the main looper, so a reply that arrives on another
        // thread and is then posted to the main thread gets handled; ten rounds cap the wait at
        // about half a second of real time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        URLConnection connection = new URL(server.baseUrl() + "/").openConnection();
        connection.connect();
        // `getHours` reads the header's instant in the JVM's default time zone, so the expected
        // branch follows the same clock the app is given.
        int hour = new Date(connection.getDate()).getHours();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The window wraps past midnight, so it is tested as two ranges: hour 23 and hour 3 both
        // block, while hour 6 and hour 21 do not.
        if (hour >= 22 || hour < 6) {
            assertEquals(YouthProtectionActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(4, next.getIntExtra("key_protection_type", -1));
        } else {
            assertEquals(null, next);
        }
    }

    /** Job "youth protection's 60-minute limit": after an hour of use the main screen asks for the guardian code. */
    @Test
    @Config(instrumentedPackages = "cn.galbelor.zuiyouLite.ui.setting.protect") // its clock is Robolectric's
    public void sixtyMinutesOfUseAskForTheCode() throws Exception {
        DebugSettings.getInstance().setTimeServerUrl(server.baseUrl() + "/");
        YouthProtectionHelper.savePassword("1234");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets startup work finish before the check, so a dialog that startup opens would show up
        // as `before`.
        SocialTests.settle(500);
        Dialog before = ShadowDialog.getLatestDialog();
        // Either no dialog has opened yet, or the latest one is not the password prompt; an hour
        // of use must not have been counted at startup.
        assertTrue(before == null || SocialTests.texts(before.getWindow().getDecorView()).indexOf("输入密码") < 0);

        // The clock moves while the activity is paused, so the 61 minutes count as time that
        // passed between pause and resume; 61 is one minute past the 60 named in the dialog text.
        controller.pause();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        // The limit check runs on resume, so this call is what raises the dialog.
        controller.resume();
        SocialTests.settle(300);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertTrue(SocialTests.texts(limit.getWindow().getDecorView()).contains("你今日使用已达60分钟，需输入监护密码才能继续使用"));
        // The password button closes the dialog before it starts the code screen, which is why
        // `isShowing` is false on the next line.
        limit.findViewById(R.id.btn_password).performClick();
        assertFalse(limit.isShowing());
        Intent next;
        // The main screen may have started other activities first, so queued intents are drained
        // until the code screen's intent comes up.
        do {
            next = shadowOf(controller.get()).getNextStartedActivity();
        } while (!YouthProtectionCodeActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(6, next.getIntExtra("key_protection_type", -1));
    }
}
