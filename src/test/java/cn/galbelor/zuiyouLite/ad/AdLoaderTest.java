package cn.galbelor.zuiyouLite.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.solvevio.advertisement.selfsupport.adbasic.implSelf.SelfFeedAdWrap;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.ad.adconfig.AdConfigManager;
import cn.galbelor.zuiyouLite.ad.newTTAd.AdVisitableInfo;
import cn.galbelor.zuiyouLite.server.StandInServer;

/** Job: a feed ad slot of the self-served network is filled with the ad the server books on that slot. */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    private static StandInServer server;
    // an ad entry of the recommend list, as RecommendPostListJson turns it into a placeholder
    private static final String PLACEHOLDER = "{\"c_type\":20,\"extra\":\"e1\",\"list\":[{\"mode\":3,\"adslot\":\"self_feed\"}]}";

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
        server.store().config.put("ad", JSON.parseObject("{\"homemade\":{\"enable\":true,\"appid\":\"self\",\"adslots\":[\"self_feed\"]}}"));
    }

    @Test
    public void selfServedSlotIsFilledFromTheServer() throws Exception {
        AdConfigManager.getInstance().checkNewAdCfg(false);
        for (int i = 0; i < 100 && !AdConfigManager.getInstance().isSelfAdEnable(); i++) {
            idle();
        }
        // the first placeholder finds the slot's cache empty and starts its fetch
        AdVisitableInfo first = AdVisitableInfo.generateEmptyAdVisitableInfo(JSON.parseObject(PLACEHOLDER), "feed");
        AdLoader.fillPlaceholder(first, "feed");
        for (int i = 0; i < 100 && server.store().records("/ad/fetch_ads").isEmpty(); i++) {
            idle();
        }
        assertTrue(JSON.toJSONString(server.store().records("/ad/fetch_ads").get(0).body).contains("self_feed"));

        // a later placeholder, once the answer is in the slot's cache, is filled with the server's ad
        AdVisitableInfo next = null;
        for (int i = 0; i < 100 && (next == null || next.localPostType() != 22); i++) {
            idle();
            next = AdVisitableInfo.generateEmptyAdVisitableInfo(JSON.parseObject(PLACEHOLDER), "feed");
            AdLoader.fillPlaceholder(next, "feed");
        }
        assertEquals(22, next.localPostType());
        assertEquals(9001L, next.getId());
        assertEquals("自营广告：新品试用", next.getAdBasicInfo().title);
        SelfFeedAdWrap wrap = (SelfFeedAdWrap) next.getAdBasicInfo().adCore;
        assertEquals("e1", wrap.inMobiAdInfo.extra);
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
