package cn.galbelor.zuiyouLite.report.reporter;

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

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;

/** Job: a user action (tab click) is queued in the action-log table and uploaded to the server's /stat/action. */
@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void tabClickIsUploadedAsActionLog() throws Exception {
        EventReporter.reportTabClick("消息");

        List<Store.Record> records = server.store().records("/stat/action");
        for (int i = 0; i < 100 && records.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            records = server.store().records("/stat/action");
        }
        assertEquals(1, records.size());
        String body = JSON.toJSONString(records.get(0).body);
        assertTrue(body, body.contains("btn_message"));
        assertTrue(body, body.contains("\"click\""));
    }
}
