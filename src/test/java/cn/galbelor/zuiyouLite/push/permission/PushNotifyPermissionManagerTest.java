/*
 * Verifies the notification-permission bar in the message fragment. Notifications are disabled
 * through the NotificationManager shadow and a user is logged in. Under those conditions the bar
 * is visible, tapping it starts the notification settings for this package, and its close button
 * hides it. The fragment is added with commitNow so its views exist before the settle and the
 * lookups.
 */
package cn.galbelor.zuiyouLite.push.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.ui.message.FragmentMessage;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job "notification-permission prompt": with notifications off the 消息 tab shows the bar; it opens the settings, and closing it hides it. */
@RunWith(RobolectricTestRunner.class)
public class PushNotifyPermissionManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Only starts the server, which the login below needs.
        TestServer.get();
    }

    @Test
    public void barWhileNotificationsOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // the bar is for members
        SocialTests.login("13800000001", "orange123");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentMessage()).commitNow();
        SocialTests.settle(200);

        View bar = host.findViewById(R.id.push_remind);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        // The settings intent is taken from the application's queue of started activities.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        host.findViewById(R.id.push_remind_close).performClick();
        // The same bar reference is rechecked, so closing must change that view's visibility, not
        // replace the view.
        assertEquals(View.GONE, bar.getVisibility());
    }
}
