/*
 * Reports a share of the first stored post and checks that the server logged /share/appreport with
 * the post id, source and target. It also checks that the server's own share counter on that Post
 * rose by one.
 */
package cn.galbelor.zuiyouLite.report.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;

/** Job: sharing a post is reported to the server, which counts the share. */
@RunWith(RobolectricTestRunner.class)
public class ShareReporterTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void sharedPostIsReportedAndCounted() throws Exception {
        Store.Post post = server.store().posts.values().iterator().next();
        int shares = post.shares;
        // as the post's share sheet reports a share to WeChat friends
        ShareReporter.getInstance().reportShare("post", post.id, 0L, "index", 2);
        // Up to 100 rounds of a 100 ms sleep plus 100 ms of looper time, ending once a record
        // exists.
        for (int i = 0; i < 100 && server.store().records("/share/appreport").isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        String body = JSON.toJSONString(server.store().records("/share/appreport").get(0).body);
        assertTrue(body, body.contains("\"pid\":" + post.id));
        assertTrue(body, body.contains("\"from\":\"index\""));
        assertTrue(body, body.contains("\"to\":\"wechat\""));
        // Reads the same Post instance captured above, so the server must have updated it in
        // place.
        assertEquals(shares + 1, post.shares);
    }
}
