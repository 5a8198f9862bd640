package com.solvevio.advertisement.selfsupport.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solvevio.advertisement.display.AdCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;

/** Job: the splash screen asks the server for a self-served splash ad of its slot; with none, the splash goes on without an ad. */
@RunWith(RobolectricTestRunner.class)
public class SelfAdFactoryTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        ApiUrls.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashAdIsRequestedForTheSlotAndNoAdIsReported() throws Exception {
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(splash);
        final List<String> events = new ArrayList<>();
        // as the splash screens build it: no placement id in the factory, the slot in show()
        new SelfAdFactory(null).show(splash, "splash_slot_7", container, new TextView(splash), new AdCallback() {
            public boolean onAdReady(com.solvevio.advertisement.display.AdData data) { events.add("ready"); return true; }
            public void onAdError(int code, String msg) { events.add("error"); }
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onAdClose() { events.add("close"); }
            public void onAdSkip() { events.add("skip"); }
        });

        for (int i = 0; i < 50 && events.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        List<Store.Record> fetched = server.store().records("/ad/fetch_ads");
        assertEquals(1, fetched.size());
        String body = JSON.toJSONString(fetched.get(0).body);
        assertTrue(body, body.contains("splash_slot_7"));
        assertEquals("[error]", events.toString());
        assertEquals(0, container.getChildCount());
    }
}
