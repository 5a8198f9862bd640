/*
 * Checks two video-report paths. In the first, a session is opened on VideoPlayReporter2 before a
 * standard player starts. Stopping all players should then yield one /video/stat play record
 * carrying the session's post id as both pid and oid. In the second, the CDN diagnosis experiment
 * is enabled in the server config before start-up and a play task is registered with
 * ReportDispatcher. An auto-completed local-file video should then still reach
 * /diagnosis/cdn/video with vid "32".
 */
package cn.galbelor.zuiyouLite.report.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.api.abtest.CDNDiagnosisManager;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;

/**
 * Job: a played feed video is reported to the server's /video/stat when its player stops, and its play record (with the
 * CDN diagnosis experiment on) to the video diagnosis.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayReporter2Test {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
        // Enables video CDN diagnosis with sample 100 before the app fetches its experiments at
        // start-up.
        server.store().config.getJSONObject("abtest").getJSONObject("experiments")
                .put("cdn_diagnosis", JSON.parseObject("{\"video\":{\"enable\":1,\"sample\":100}}"));
    }

    @Test
    public void stoppedVideoIsReportedWithItsPost() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JZVideoPlayerStandard player = new JZVideoPlayerStandard(activity);
        activity.setContentView(player);
        // The session is opened before setUp and start. Its second argument, 5, is the value the
        // report is expected to carry as pid and oid.
        VideoPlayReporter2.getInstance().startSession(new VideoPlayReporter2.PlayInfo(9, 5, 0, 3, false, 30, "index", "post"));
        player.setUp("http://media.test/v/9.mp4", 1);
        player.start(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Checks that the player reached state 3 before it is stopped.
        assertEquals(3, player.currentState);

        JZVideoPlayerManager.completeAll();

        List<Store.Record> records = server.store().records("/video/stat");
        for (int i = 0; i < 100 && records.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            records = server.store().records("/video/stat");
        }
        assertEquals(1, records.size());
        String body = JSON.toJSONString(records.get(0).body);
        assertTrue(body, body.contains("\"action\":\"play\""));
        assertTrue(body, body.contains("\"pid\":5"));
        assertTrue(body, body.contains("\"oid\":5"));
    }

    @Test
    public void feedVideoPlayRecordIsSent() throws Exception {
        // the experiments the app fetches at its start
        for (int i = 0; i < 50 && !CDNDiagnosisManager.getInstance().isEnabled("video"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the feed row registers its video's play report (PostViewHolderOneVideo)
        ReportDispatcher.getInstance().addTask(6, 0L, 32, "post", 30, "");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JZVideoPlayerStandard player = new JZVideoPlayerStandard(activity);
        activity.setContentView(player);
        player.setVideoId(32);
        // a local file, for which VideoStatReporter keeps no CDN record of its own
        player.setUp("file:///sdcard/DCIM/32.mp4", 1);
        player.start(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Drives completion directly instead of stopping all players.
        player.onAutoCompletion();

        String sent = "";
        // Serialises every diagnosis record and waits until one carries vid as the string "32".
        for (int i = 0; i < 100 && !sent.contains("\"vid\":\"32\""); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            sent = JSON.toJSONString(server.store().records("/diagnosis/cdn/video"));
        }
        assertTrue(sent, sent.contains("\"vid\":\"32\""));
    }
}
