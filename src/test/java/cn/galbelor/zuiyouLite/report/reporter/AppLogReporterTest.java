package cn.galbelor.zuiyouLite.report.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.jzvd.JZMediaManager;

/** Job: the runtime log (when the gray config turns it on) and a key-value log are zipped and uploaded to the server. */
@RunWith(RobolectricTestRunner.class)
public class AppLogReporterTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
        server.store().config.getJSONObject("gray").put("exo_enable6", 1);
    }

    @Test
    public void runtimeAndKeyValueLogsAreUploaded() throws Exception {
        // the gray config the app fetches at its start turns the runtime log on
        for (int i = 0; i < 600 && JZMediaManager.exoEnable != 1; i++) {
            idle();
        }
        assertEquals(1, JZMediaManager.exoEnable);
        AppLogReporter.getInstance().openNewAppLog("5", "9");
        AppLogReporter.report("video-error");
        List<Store.Record> records = new ArrayList<>();
        for (int i = 0; i < 100 && records.isEmpty(); i++) {
            idle();
            records = new ArrayList<>(server.store().records("/applog/store_runtime_log"));
        }
        // one at a time: both logs are written through the same cache file
        AppLogReporter.reportAppRuntimeLog("did_monitor_pipi", "{\"old_did\":\"x\"}");

        // the key-value log is kept under its key
        for (int i = 0; i < 100 && records.size() < 2; i++) {
            idle();
            records = new ArrayList<>(server.store().records("/applog/store_runtime_log"));
            records.addAll(server.store().records("/applog/store_runtime_log/key/did_monitor_pipi"));
        }
        assertEquals(2, records.size());
        assertEquals("/applog/store_runtime_log/key/did_monitor_pipi", records.get(1).path);
        // each upload carries the app's common params beside the zipped log
        for (Store.Record record : records) {
            String body = JSON.toJSONString(record.body);
            assertTrue(body, body.contains("\"h_did\""));
        }
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
