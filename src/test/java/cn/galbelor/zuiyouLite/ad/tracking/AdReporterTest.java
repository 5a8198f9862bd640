/*
 * Sends ad events through two entry points and polls the shared server's store until they arrive.
 * The first test reports an impression and a click through the AdReporter singleton. It expects
 * two records at /stat/ad that together carry ctype 20, ctype 21 and the slot name. The second
 * test calls AdActionReporter.trackAdAction and checks that its two numeric arguments land under
 * click_src and click_type in /stat/ad_actions.
 */
package cn.galbelor.zuiyouLite.ad.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solvevio.advertisement.selfsupport.InMobiAdInfo;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;

/** Job: a feed ad's impression and click are reported to the server's /stat/ad. */
@RunWith(RobolectricTestRunner.class)
public class AdReporterTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void impressionAndClickReachTheServer() throws Exception {
        AdReporter.getInstance().reportImpression(77L, 3, false, null, 1, "feed_slot", null);
        AdReporter.getInstance().reportAdClick(77L, 1025, true, null, 1, "feed_slot", null);

        List<Store.Record> records = server.store().records("/stat/ad");
        // Waits while fewer than two records exist, for up to 100 rounds of a 100 ms sleep plus a
        // 200 ms looper advance.
        for (int i = 0; i < 100 && records.size() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            records = server.store().records("/stat/ad");
        }
        assertEquals(2, records.size());
        // Both bodies are joined into one string so the checks don't depend on which record was
        // stored first.
        String all = JSON.toJSONString(records.get(0).body) + JSON.toJSONString(records.get(1).body);
        assertTrue(all, all.contains("\"ctype\":20"));
        assertTrue(all, all.contains("\"ctype\":21"));
        assertTrue(all, all.contains("feed_slot"));
    }

    @Test
    public void clickSourceAndClickTypeGoUnderTheirOwnKeys() throws Exception {
        InMobiAdInfo adInfo = new InMobiAdInfo();
        adInfo.id = 4242L;
        // The arguments 2 and 5 differ, so swapping the two keys would fail one of the asserts
        // below.
        AdActionReporter.trackAdAction("ad_click", "feed", 2, 5, adInfo);

        String body = "";
        // The whole /stat/ad_actions list is serialised on each round, so the loop waits for this
        // call's ad id 4242 rather than for a record count.
        for (int i = 0; i < 100 && !body.contains("4242"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            body = JSON.toJSONString(server.store().records("/stat/ad_actions"));
        }
        assertTrue(body, body.contains("\"click_src\":2"));
        assertTrue(body, body.contains("\"click_type\":5"));
    }
}
