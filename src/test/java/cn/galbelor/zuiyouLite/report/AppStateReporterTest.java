package cn.galbelor.zuiyouLite.report;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.server.StandInServer;

/** Job: the app going to the foreground and the background is logged and goes up with the next action-log upload. */
@RunWith(RobolectricTestRunner.class)
public class AppStateReporterTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void foregroundAndBackgroundAreReported() throws Exception {
        // the first started screen brings the app to the foreground, the last stopped one sends it to the background
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        for (int i = 0; i < 5; i++) {
            idle();
        }

        // an immediate action (a tab click) uploads the queue
        EventReporter.reportTabClick("我的");
        for (int i = 0; i < 100 && server.store().records("/stat/action").isEmpty(); i++) {
            idle();
        }
        String body = JSON.toJSONString(server.store().records("/stat/action").get(0).body);
        assertTrue(body, body.contains("\"foreground\""));
        assertTrue(body, body.contains("\"background\""));
        assertTrue(body, body.contains("btn_my"));
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
