/*
 * Drives the code screen through a whole protection cycle on one shared helper state. A code is
 * set on a type 0 screen and confirmed on the screen that entry starts. A type 1 screen then
 * rejects a wrong code and accepts the right one. `open` starts the screen through its own `start`
 * method, so the intent under test is the one the app builds and not one made by hand. The steps
 * must run in this order, because each screen reads the code and the enabled flag that the step
 * before it saved through `YouthProtectionHelper`.
 */
package cn.galbelor.zuiyouLite.ui.setting.protect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.widget.PasswordInputView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job "youth protection on and off with a four-digit code": set, confirm, then a correct entry turns it off. */
@RunWith(RobolectricTestRunner.class)
public class YouthProtectionCodeActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Only makes sure the shared server is running before any screen starts, since screens may
        // call it while they are set up.
        TestServer.get();
    }

    private static YouthProtectionCodeActivity open(int type) {
        // `start` goes through the application context, so the started intent is queued on the
        // application's shadow and not on an activity's shadow.
        YouthProtectionCodeActivity.start(RuntimeEnvironment.getApplication(), type);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(YouthProtectionCodeActivity.class, intent).setup().get();
    }

    @Test
    public void setConfirmAndTurnOff() {
        YouthProtectionHelper.savePassword("");
        YouthProtectionCodeActivity set = open(0);
        ((PasswordInputView) set.findViewById(R.id.codeInputView)).setText("1234");
        // A full four-digit entry on the set screen starts the confirm screen at once, with no
        // button press; the type 5 extra is what makes it a confirm step.
        Intent confirmIntent = shadowOf(set).getNextStartedActivity();
        assertEquals(5, confirmIntent.getIntExtra("key_protection_type", -1));

        // The confirm screen is built from the exact intent the set screen queued, so any extras
        // that carry the first entry reach it unchanged.
        YouthProtectionCodeActivity confirm = Robolectric.buildActivity(YouthProtectionCodeActivity.class, confirmIntent).setup().get();
        ((PasswordInputView) confirm.findViewById(R.id.codeInputView)).setText("1234");
        assertTrue(YouthProtectionHelper.isProtectionEnabled());
        assertEquals("1234", YouthProtectionHelper.getSavedPassword());

        YouthProtectionCodeActivity off = open(1);
        ((PasswordInputView) off.findViewById(R.id.codeInputView)).setText("9999");
        // A wrong code must leave protection on, which shows the off screen checks the entry
        // against the saved code and does not just accept any four digits.
        assertTrue(YouthProtectionHelper.isProtectionEnabled());
        ((PasswordInputView) off.findViewById(R.id.codeInputView)).setText("1234");
        assertFalse(YouthProtectionHelper.isProtectionEnabled());
        // A correct code also closes the screen, and `isFinishing` reports that right after the
        // entry, before any lifecycle callback runs.
        assertTrue(off.isFinishing());
    }
}
