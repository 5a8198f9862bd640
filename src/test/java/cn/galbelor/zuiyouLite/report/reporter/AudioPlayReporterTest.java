/*
 * Plays a voice clip through JZVoicePlayer with an AudioPlayReporter attached, then stops all
 * players. It expects exactly one /video/stat record typed as audio, with the post id and the
 * duration. The media player shadow is told the clip lasts 20000 ms, so the expected audiodur of
 * 20 is that length in seconds.
 */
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVoicePlayer;

/** Job: a voice post that played is reported to the server's /video/stat as an audio play when it stops. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayReporterTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void stoppedVoiceIsReportedAsAudioPlay() throws Exception {
        String url = server.baseUrl() + "/voice/11.aac";
        // MediaInfo(20000, 0) gives a 20000 ms duration and a preparation delay of 0, so prepare
        // completes as soon as the looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, 0));
        JZVoicePlayer player = new JZVoicePlayer();
        // as the voice post holder does on a tap
        player.setUp(url, 11L, 0);
        player.setAudioAction(new AudioPlayReporter(new AudioPlayReporter.AudioPlayInfo(11L, false, 20000, "index")));
        player.togglePlay();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());

        // Stopping every player is what should trigger the single report checked below.
        JZVideoPlayerManager.completeAll();

        List<Store.Record> records = server.store().records("/video/stat");
        // Up to 100 rounds of a 100 ms sleep plus 200 ms of looper time.
        for (int i = 0; i < 100 && records.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            records = server.store().records("/video/stat");
        }
        assertEquals(1, records.size());
        String body = JSON.toJSONString(records.get(0).body);
        assertTrue(body, body.contains("\"otype\":\"audio\""));
        assertTrue(body, body.contains("\"pid\":11"));
        assertTrue(body, body.contains("\"audiodur\":20"));
    }
}
