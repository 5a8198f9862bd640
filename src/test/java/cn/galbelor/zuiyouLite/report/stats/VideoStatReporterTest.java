/*
 * Runs two checks on video diagnostics. The first enables the CDN diagnosis experiment and plays a
 * network video to completion after marking its first packet. It expects one /diagnosis/cdn/video
 * record naming vid 31 and its URL, with a firstpacket_ts that is a duration under a minute. The
 * second installs a TrafficRecorder that only collects status codes and opens a reporting data
 * source on a file the server lacks. It expects the open to throw and the 404 to be recorded once.
 */
package cn.galbelor.zuiyouLite.report.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.netstat.monitor.TrafficRecorder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.ReportingDataSourceFactory;
import cn.jzvd.TrafficReporter;

/** Job: with the CDN diagnosis experiment on, a played video's connection record is sent to the server's video diagnosis. */
@RunWith(RobolectricTestRunner.class)
public class VideoStatReporterTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
        // Turns video CDN diagnosis on with sample 100 before start-up reads the experiments.
        server.store().config.getJSONObject("abtest").getJSONObject("experiments")
                .put("cdn_diagnosis", JSON.parseObject("{\"video\":{\"enable\":1,\"sample\":100}}"));
    }

    @Test
    public void playedVideoIsSentToCdnDiagnosis() throws Exception {
        // the experiments the app fetches at its start
        for (int i = 0; i < 10; i++) {
            // A fixed ten steps, about a second, so the experiments fetched at start-up are in
            // place; unlike the later loop this does not poll.
            idle();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JZVideoPlayerStandard player = new JZVideoPlayerStandard(activity);
        activity.setContentView(player);
        player.setVideoId(31);
        player.setUp("http://media.test/v/31.mp4", 1);
        player.start(false);
        idle();
        // The player must reach state 3 before the first packet is marked.
        assertEquals(3, player.currentState);
        // the first bytes of the video, as the data source reports them
        VideoStatReporter.getInstance().markFirstPacket();
        player.onAutoCompletion();

        List<Store.Record> records = server.store().records("/diagnosis/cdn/video");
        for (int i = 0; i < 100 && records.isEmpty(); i++) {
            idle();
            records = server.store().records("/diagnosis/cdn/video");
        }
        assertEquals(1, records.size());
        String body = JSON.toJSONString(records.get(0).body);
        assertTrue(body, body.contains("\"vid\":31"));
        assertTrue(body, body.contains("media.test/v/31.mp4"));
        // the time from the request to the first packet, not a clock reading
        long firstPacket = JSON.parseObject(body).getJSONArray("list").getJSONObject(0).getLongValue("firstpacket_ts");
        // The 0 to 60000 ms bound tells a measured interval apart from an epoch timestamp, which
        // would be far larger.
        assertTrue(body, firstPacket >= 0 && firstPacket < 60000);
    }

    @Test
    public void failedMediaRequestIsRecordedOnceWithItsStatus() throws Exception {
        final List<Integer> codes = new ArrayList<>();
        // Only recordRequest keeps anything; the other callbacks stay empty.
        TrafficReporter.getInstance().setReporter(new TrafficRecorder() {
            @Override
            public void recordRequest(String originalUrl, String localUrl, long costTime, int code, String ip, boolean isCache) {
                codes.add(code);
            }

            @Override
            public void recordRead(String url, double buffer, long totalSize) {
            }

            @Override
            public void recordBytes(long timeElapsed) {
            }

            @Override
            public void recordSeek(long offset) {
            }

            @Override
            public void recordFinish(File file, String url, int percentage) {
            }
        });
        try {
            // Opens a data source directly on a path the server does not have.
            new ReportingDataSourceFactory("test", null).createDataSource().open(new DataSpec(Uri.parse(server.baseUrl() + "/file/no_such.mp4")));
            // Reaching this line means the open succeeded, which fails the test.
            fail();
        } catch (HttpDataSource.InvalidResponseCodeException expected) {
        } finally {
            // Resets the shared reporter in finally so this recorder does not carry into other
            // tests.
            TrafficReporter.getInstance().reset();
        }
        // A list of exactly one 404 fails if the request is recorded twice or with another code.
        assertEquals(Arrays.asList(404), codes);
    }

    private static void idle() throws InterruptedException {
        // One step is a 100 ms real sleep for background threads, then 100 ms of main-looper time.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
