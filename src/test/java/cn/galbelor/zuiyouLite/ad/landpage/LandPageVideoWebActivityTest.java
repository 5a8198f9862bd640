/*
 * Builds an ad whose URLs point at the shared test server and launches LandPageVideoWebActivity
 * with it. It checks the header title, the button text and the URL the web view last loaded. It
 * then takes the activity through pause, stop and destroy. Finally it polls the server's store
 * until a record appears under /stat/ad_actions, and expects exactly one whose body mentions the
 * landing path.
 */
package cn.galbelor.zuiyouLite.ad.landpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solvevio.advertisement.selfsupport.InMobiAdInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;

/** Job: an ad's landing page shows the app header, loads the page in its web view, and reports the page load when left. */
@RunWith(RobolectricTestRunner.class)
public class LandPageVideoWebActivityTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void landingPageShowsAppAndReportsLoad() throws Exception {
        InMobiAdInfo ad = new InMobiAdInfo();
        ad.id = 501;
        ad.member = new InMobiAdInfo.Member();
        ad.member.name = "星海";
        // Built from the server's base URL so that both the load check and the report body can be
        // matched on the "/lp/501" path.
        ad.lp_open_url = server.baseUrl() + "/lp/501";
        ad.video_urls = Collections.singletonList(server.baseUrl() + "/v/501.mp4");
        ad.buttonText = "立即下载";
        ad.open_type = 1;
        ad.pkg_name = "com.example.star";
        ad.adFakeStars = 4.5f;
        ad.adfakePlayCount = 30000;
        ad.adfakelabIndex = 1;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandPageVideoWebActivity.class);
        // The video extra repeats the first entry of video_urls; the whole ad travels as the
        // "ad_bean" extra, which compiles only because InMobiAdInfo is Parcelable or Serializable.
        intent.putExtra("video_uri", ad.video_urls.get(0));
        intent.putExtra("ad_bean", ad);
        // setup() runs create, start, resume and visible, so the views read below are already
        // inflated and the web view has already been told what to load.
        ActivityController<LandPageVideoWebActivity> controller = Robolectric.buildActivity(LandPageVideoWebActivity.class, intent).setup();
        LandPageVideoWebActivity page = controller.get();

        assertEquals("星海", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("立即下载", ((TextView) page.findViewById(R.id.downlod_btn)).getText().toString());
        FrameLayout content = page.findViewById(R.id.id_stickynavlayout_contentview);
        // The web view is taken as the first child of the sticky content frame; the cast fails if
        // any other view is placed ahead of it.
        LandPageWebView web = (LandPageWebView) content.getChildAt(0);
        // The shadow records the URL handed to the web view without fetching it, so this checks
        // the request only, not the page content.
        assertEquals(ad.lp_open_url, shadowOf(web).getLastLoadedUrl());

        // The load report is only looked for after the activity has been torn down.
        controller.pause().stop().destroy();
        List<Store.Record> records = server.store().records("/stat/ad_actions");
        // Up to 100 rounds, each sleeping 100 ms for background threads and advancing the main
        // looper by 200 ms so posted callbacks run; it stops as soon as one record is present.
        for (int i = 0; i < 100 && records.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            records = server.store().records("/stat/ad_actions");
        }
        // Exactly one record is required, so a second report of the same load fails here.
        assertEquals(1, records.size());
        // The body is turned back into JSON text so the path can be matched as a substring,
        // whatever field holds it.
        String body = JSON.toJSONString(records.get(0).body);
        assertTrue(body, body.contains("/lp/501"));
    }
}
