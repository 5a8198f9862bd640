/*
 * Covers the action-log path. A tab click is queued and uploaded to /stat/action. Two edge cases
 * are then checked by swapping the reporter's private apiService for a fake LogApi.
 * clickTabsThrough installs the fake and makes new-thread Rx work run immediately, so the fake's
 * answer arrives before sendActionLogAlt returns. It clicks the tabs one by one, then restores
 * both in finally so later tests get the real api and schedulers.
 */
package cn.galbelor.zuiyouLite.report.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.api.log.LogApi;
import cn.galbelor.zuiyouLite.database.ZYDatabase;
import cn.galbelor.zuiyouLite.report.actionlog.ActionLogReporter;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import rx.Observable;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * Job: a user action (tab click) is queued in the action-log table and uploaded to the server's /stat/action; an
 * upload whose answer comes before the send call returns does not hold back the next batch.
 */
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
        // Exactly one upload is expected for one click.
        assertEquals(1, records.size());
        String body = JSON.toJSONString(records.get(0).body);
        assertTrue(body, body.contains("btn_message"));
        assertTrue(body, body.contains("\"click\""));
    }

    @Test
    public void anAnswerBeforeTheSendReturnsLetsTheNextBatchGo() throws Exception {
        final AtomicInteger sent = new AtomicInteger();
        // Answers synchronously with a null item, which is the case where the response arrives
        // before the send call has returned.
        LogApi answersAtOnce = new LogApi() {
            @Override
            public Observable<Void> sendActionLogAlt(JSONObject logJson) {
                sent.incrementAndGet();
                return Observable.just(null);
            }
        };
        clickTabsThrough(answersAtOnce, sent, "主页", "发现");
        // Two sends for two clicks: the first early answer must have released the upload, or the
        // second batch would not go out.
        assertEquals(2, sent.get());
    }

    @Test
    public void aRowSavedWhileAnUploadRunsStaysForTheNextUpload() throws Exception {
        final AtomicInteger sent = new AtomicInteger();
        LogApi savesMeanwhile = new LogApi() {
            @Override
            public Observable<Void> sendActionLogAlt(JSONObject logJson) {
                // Inserts a row during the upload, after the reporter picked its batch and before
                // the answer arrives.
                ContentValues row = new ContentValues();
                row.put("log_id", "saved_meanwhile");
                row.put("action", "click");
                ZYDatabase.getDatabase().insert("new_action_log", null, row);
                sent.incrementAndGet();
                return Observable.just(null);
            }
        };
        clickTabsThrough(savesMeanwhile, sent, "主页");
        // Gives the reporter time to clear the uploaded rows before the table is checked.
        Thread.sleep(300);
        Cursor kept = ZYDatabase.getDatabase().rawQuery("select log_id from new_action_log where log_id = ?", new String[]{"saved_meanwhile"});
        // The test requires the row saved mid-upload to survive, so clearing may remove only the
        // rows that were sent.
        assertEquals(1, kept.getCount());
        kept.close();
    }

    /** Clicks the tabs one at a time through the given api, each after the send before it; answers come on the sending thread. */
    private static void clickTabsThrough(LogApi logApi, AtomicInteger sent, String... tabs) throws Exception {
        // Reads the singleton's private field by reflection so the real api can be put back
        // afterwards.
        Field api = ActionLogReporter.class.getDeclaredField("apiService");
        api.setAccessible(true);
        Object real = api.get(ActionLogReporter.getInstance());
        api.set(ActionLogReporter.getInstance(), logApi);
        // Every Schedulers.newThread() use becomes immediate, so the upload runs inline with the
        // click.
        RxJavaHooks.setOnNewThreadScheduler(s -> Schedulers.immediate());
        try {
            for (int n = 0; n < tabs.length; n++) {
                EventReporter.reportTabClick(tabs[n]);
                // Waits up to 5 seconds for send number n + 1; for n = 0 it waits until sent
                // reaches 1.
                for (int i = 0; i < 50 && sent.get() <= n; i++) {
                    Thread.sleep(100);
                }
            }
        } finally {
            // Restored even on failure, since the hook and the api field are global to the
            // process.
            RxJavaHooks.setOnNewThreadScheduler(null);
            api.set(ActionLogReporter.getInstance(), real);
        }
    }
}
