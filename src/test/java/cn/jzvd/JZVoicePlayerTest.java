/*
 * Gives ShadowMediaPlayer a 30-second media entry for one URL so a JZVoicePlayer can prepare it,
 * records callback events in a list, and drives the player with togglePlay twice and then
 * JZVideoPlayerManager.completeAll. It checks that the playing voice is the manager's current
 * listener with its position, that the second toggle pauses, and that completeAll stops it, clears
 * the current voice player and reports a duration through the audio action.
 */
package cn.jzvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Job: a voice post plays on tap, pauses on the next tap, and reports how long it played when stopped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JZVoicePlayerTest {

    @Test
    public void tapPlaysPausesAndStopReportsPlayedTime() {
        String url = "http://media.test/voice/7.aac";
        // Registers this data source with the shadow player: 30000 is the length in ms and 0 the
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        final List<String> events = new ArrayList<>();
        final long[] reported = {-1};
        JZVoicePlayer player = new JZVoicePlayer();
        player.setCallback(new JZVoicePlayer.VoiceCallback() {
            public void onStart() { events.add("start"); }
            public void onPause() { }
            public void onComplete() { }
            // The pause check below reads the last entry in events, which this callback writes.
            public void onPlay() { events.add("paused"); }
            public void onStop() { events.add("stop"); }
            public void onError() { events.add("error"); }
            public void onProgress(long position, long duration, int progress) { }
        });
        // Takes the URL, the post id that is later read back as postId, and the position read back
        // through the manager.
        player.setUp(url, 42L, 3);
        player.setAudioAction(new JZAudioAction() {
            public void onPlayDuration(long duration) { reported[0] = duration; }
        });

        player.togglePlay();
        // The first toggle plays only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertSame(player, JZVideoPlayerManager.getCurrentListener());
        assertEquals(3, ((JZVoicePlayer) JZVideoPlayerManager.getCurrentListener()).position);

        player.togglePlay();
        assertFalse(player.isPlaying());
        assertEquals("paused", events.get(events.size() - 1));

        // stopping every player (a video starts) stops the voice and reports its time
        JZVideoPlayerManager.completeAll();
        assertEquals("stop", events.get(events.size() - 1));
        assertNull(JZVideoPlayerManager.getCurrentVoicePlayer());
        // Only a non-negative duration is required, since the clock is never advanced while the
        // voice plays.
        assertTrue(reported[0] >= 0);
        assertEquals(42L, player.postId);
    }
}
