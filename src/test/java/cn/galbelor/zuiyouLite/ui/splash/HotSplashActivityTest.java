package cn.galbelor.zuiyouLite.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.ad.adconfig.AdConfigManager;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import com.alibaba.fastjson.JSON;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job "warm-start splash": back from the background, the app shows the splash ad before the screen it left. */
@RunWith(RobolectricTestRunner.class)
public class HotSplashActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer server = TestServer.get();
        // Seeded once for the whole class on the shared server. The test below fetches it through
        // AdConfigManager, so it must be in the store before that request is made.
        server.store().config.put("ad", JSON.parseObject("{\"splash\": {\"enable_advert\": 1, \"dur\": 3, \"timeout\": 3,"
                + " \"display_timeout\": 0, \"background_timeout\": 0, \"interaction_types\": [1],"
                + " \"list\": [{\"mode\": 3, \"adslot\": \"self_splash\"}]}}"));
    }

    @Test
    public void returningFromTheBackgroundShowsTheHotSplash() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Forces a fetch of the ad config. The loop below polls up to 20 times at 100 ms each
        // (about 2 s) until the splash section is loaded, and goes on even if it never arrives.
        AdConfigManager.getInstance().checkNewAdCfg(true);
        for (int i = 0; i < 20 && AdConfigManager.getInstance().getAdSplashCfg() == null; i++) {
            SocialTests.settle(100);
        }
        MainActivity main = controller.get();
        // Empties the queue of activities started during setup, so the read after the return sees
        // only what the return itself started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened
        }

        // Pause and stop, then restart, start and resume, is the lifecycle order Android drives
        // when an app leaves the foreground and comes back.
        controller.pause().stop();
        controller.restart().start().resume();
        Intent next = shadowOf(main).getNextStartedActivity();
        // If nothing was started, next is null and this line fails with a NullPointerException
        // rather than an assertion message.
        assertEquals(HotSplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
