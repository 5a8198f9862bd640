package cn.galbelor.zuiyouLite.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.solvevio.advertisement.selfsupport.InMobiAdInfo;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.jzvd.JZVideoPlayerManager;

/**
 * Job: the ad video of a landing page plays; once ready the play icon gives way to the sound button, which mutes, and
 * its play start is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJZVideoPlayerTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @After
    public void tearDown() {
        // Stops every video through the player manager's shared state so a playing one does not
        // carry into later tests.
        JZVideoPlayerManager.completeAll();
    }

    @Test
    public void readyVideoShowsSoundButtonThatMutes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdJZVideoPlayer player = new AdJZVideoPlayer(activity);
        activity.setContentView(player);
        // A one-element array lets the anonymous listener record the ready callback.
        final boolean[] ready = {false};
        player.setAdJZVideoPlayerListener(new AdJZVideoPlayer.AdJZVideoPlayerListener() {
            public void onVideoSizeChanged(int width, int height) { }
            public void onVideoReady() { ready[0] = true; }
        });
        InMobiAdInfo ad = new InMobiAdInfo();
        // This id is what the report check at the end looks for.
        ad.id = 503;
        player.setInMobiAdInfo(ad);
        player.setUp("http://media.test/ad/3.mp4", 0);
        player.restart();
        // the device hands the texture view its surface (Robolectric draws nothing, so the test does)
        player.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // One second of main-looper time lets the player's posted callbacks run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(ready[0]);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.video_play).getVisibility());
        View sound = player.findViewById(R.id.video_sound);
        assertEquals(View.VISIBLE, sound.getVisibility());
        sound.performClick();
        // The sound button shows the mute by being selected.
        assertTrue(sound.isSelected());
        assertTrue(JZVideoPlayerManager.getPlaybackController() != null);

        // the video's size starts its play report (1018)
        String sent = "";
        // The report is sent asynchronously, so the loop re-reads the recorded requests every 100
        // ms, up to 50 times, and stops once the code appears.
        for (int i = 0; i < 50 && !sent.contains("1018"); i++) {
            Thread.sleep(100);
            sent = JSON.toJSONString(server.store().records("/stat/ad"));
        }
        // The sent text is the failure message, so a miss shows what did arrive.
        assertTrue(sent, sent.contains("1018") && sent.contains("503"));
    }
}
