/*
 * Runs the splash flow against the shared test server. Class setup writes an ad config into the
 * server's store, the test makes AdConfigManager fetch it, then it launches SplashActivity and
 * checks both the ad container and the requests the store recorded. Requests are read back by path
 * through records, so each assertion counts calls the app made to /ad/fetch_splash, the impression
 * path and /stat/ad_actions. Each wait polls idle up to 100 times for its condition before
 * asserting, so a missing result fails instead of hanging.
 */
package com.solvevio.advertisement.selfsupport.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;

import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.ad.adconfig.AdConfigManager;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.splash.SplashActivity;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

/** Job: the splash screen shows the self-served splash ad the server books on its slot, and reports its impression and a tap. */
@RunWith(RobolectricTestRunner.class)
public class SelfAdFactoryTest {
    /**
     * Kept from class setup so the test can read the requests its store recorded.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
        // the ad config turns the self-served splash (mode 3) on for the slot the server books its splash ad on
        server.store().config.put("ad", JSON.parseObject("{\"splash\":{\"enable_advert\":1,\"dur\":3,\"timeout\":3,"
                + "\"interaction_types\":[1],\"list\":[{\"mode\":3,\"adslot\":\"self_splash\"}]}}"));
    }

    @Test
    public void splashShowsTheServersAdAndReportsIt() throws Exception {
        // the main screen fetches the ad config; the next splash uses it
        AdConfigManager.getInstance().checkNewAdCfg(false);
        // Up to 100 rounds of a 100 ms sleep plus 100 ms of looper time, about 10 s at most, for
        // the splash part of the config to load.
        for (int i = 0; i < 100 && AdConfigManager.getInstance().getAdSplashCfg() == null; i++) {
            idle();
        }
        assertNotNull(AdConfigManager.getInstance().getAdSplashCfg());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup container = splash.findViewById(R.id.tt_ad_container);
        // Waits until the store has recorded a request to the impression path ending in 9101.
        for (int i = 0; i < 100 && server.store().records("/ad/track/impression/9101").isEmpty(); i++) {
            idle();
        }

        List<Store.Record> fetched = server.store().records("/ad/fetch_splash");
        assertEquals(1, fetched.size());
        // The first fetch's body, serialised back to JSON, must name the self_splash slot set in
        // the config.
        assertTrue(JSON.toJSONString(fetched.get(0).body).contains("self_splash"));
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof WebImageView);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_skip).getVisibility());
        assertEquals(1, server.store().records("/ad/track/impression/9101").size());

        // the click is reported on a tap, not on display
        for (int i = 0; i < 10; i++) {
            // Ten extra rounds, about 1 s of wall and looper time, give any click report sent on
            // display a chance to be recorded before the zero check.
            idle();
        }
        assertEquals(0, adClicks());
        container.getChildAt(0).performClick();
        for (int i = 0; i < 100 && adClicks() == 0; i++) {
            idle();
        }
        assertEquals(1, adClicks());
    }

    /**
     * Counts recorded /stat/ad_actions requests whose JSON body contains the string "ad_click"; a
     * body holding several such actions still counts once.
     */
    private static int adClicks() {
        int clicks = 0;
        for (Store.Record record : server.store().records("/stat/ad_actions")) {
            clicks += JSON.toJSONString(record.body).contains("\"ad_click\"") ? 1 : 0;
        }
        return clicks;
    }

    private static void idle() throws InterruptedException {
        // Each call sleeps 100 ms of real time, then runs the main-looper tasks due within the
        // next 100 ms.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
