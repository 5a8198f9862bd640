package cn.galbelor.zuiyouLite.ui.setting.protect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.debug.DebugSettings;

import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job "youth protection curfew": the time comes from the time server (the stand-in); 22:00-6:00 opens the blocking screen. */
@RunWith(RobolectricTestRunner.class)
public class YouthProtectionHelperTest {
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
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        URLConnection connection = new URL(server.baseUrl() + "/").openConnection();
        connection.connect();
        int hour = new Date(connection.getDate()).getHours();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (hour >= 22 || hour < 6) {
            assertEquals(YouthProtectionActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(4, next.getIntExtra("key_protection_type", -1));
        } else {
            assertEquals(null, next);
        }
    }
}
