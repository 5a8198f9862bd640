package cn.galbelor.zuiyouLite.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galbelor.zuiyouLite.R;
import cn.jzvd.JZVideoPlayerManager;

/** Job: the ad video of a landing page plays; once ready the play icon gives way to the sound button, which mutes. */
@RunWith(RobolectricTestRunner.class)
public class AdJZVideoPlayerTest {

    @After
    public void tearDown() {
        JZVideoPlayerManager.completeAll();
    }

    @Test
    public void readyVideoShowsSoundButtonThatMutes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdJZVideoPlayer player = new AdJZVideoPlayer(activity);
        activity.setContentView(player);
        final boolean[] ready = {false};
        player.setAdJZVideoPlayerListener(new AdJZVideoPlayer.AdJZVideoPlayerListener() {
            public void onVideoSizeChanged(int width, int height) { }
            public void onVideoReady() { ready[0] = true; }
        });
        player.setUp("http://media.test/ad/3.mp4", 0);
        player.restart();
        // the device hands the texture view its surface (Robolectric draws nothing, so the test does)
        player.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(ready[0]);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.video_play).getVisibility());
        View sound = player.findViewById(R.id.video_sound);
        assertEquals(View.VISIBLE, sound.getVisibility());
        sound.performClick();
        assertTrue(sound.isSelected());
        assertTrue(JZVideoPlayerManager.getPlaybackController() != null);
    }
}
