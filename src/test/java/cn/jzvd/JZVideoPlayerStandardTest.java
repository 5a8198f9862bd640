/*
 * Drives JZVideoPlayerStandard views inside a bare activity and reads currentState, the current
 * player JZVideoPlayerManager holds, and JZMediaManager's playing flag and data source. Fresco and
 * the skin manager are set up before each test; tearDown calls completeAll and shuts Fresco down.
 * Starting is not immediate: start puts currentState at 1, and it reaches 3 only after the main
 * looper is idled. The tests cover pause and resume, one player at a time, replay, clarity
 * switching, detail, full screen and tiny window, the progress timer and the reported played time.
 */
package cn.jzvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.LinkedHashMap;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** Job: play a video in the feed: start, pause / resume with the start button, one player at a time, replay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JZVideoPlayerStandardTest {

    @Before
    public void setUp() {
        // Test mode stops SoLoader from loading native libraries, and the config below uses buffer
        // memory with native code disabled, so Fresco can initialize on the JVM.
        SoLoader.setInTestMode();
        Application app = RuntimeEnvironment.getApplication();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
        // as the application does at its start
        skin.base.res.core.SkinManager.init(app, false);
    }

    @After
    public void tearDown() {
        // The manager is reached through static calls, so whatever it still holds would outlive
        // the test without this.
        JZVideoPlayerManager.completeAll();
        Fresco.shutDown();
    }

    /**
     * Runs the tasks already due on the main looper without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedVideoPlaysPausesResumesAndOnlyOnePlays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout list = new LinearLayout(activity);
        activity.setContentView(list);
        JZVideoPlayerStandard first = new JZVideoPlayerStandard(activity);
        JZVideoPlayerStandard second = new JZVideoPlayerStandard(activity);
        list.addView(first, 640, 360);
        list.addView(second, 640, 360);

        // as the video post holder binds it: counts, length and a blurred cover behind the picture
        first.setVideoInfo(1200, 3, 95, "http://media.test/img/1.jpg", true, 1L, 0);
        assertEquals("1200 次播放", ((android.widget.TextView) first.findViewById(R.id.post_holder_play_count)).getText().toString());
        first.setUp("http://media.test/v/1.mp4", 1);
        first.positionInList = 0;
        // Set before start so the manager's current player reports position 0 afterwards.
        first.start(false);
        assertEquals(1, first.currentState);
        idle();
        assertEquals(3, first.currentState);
        assertTrue(JZMediaManager.isPlaying());
        assertSame(first, JZVideoPlayerManager.getCurrentJzvd());
        assertEquals(0, JZVideoPlayerManager.getCurrentJzvd().positionInList);

        // The start button toggles: a click at 3 moves to 5 and stops the media manager playing,
        // and a second click returns to 3 and plays again.
        first.startButton.performClick();
        assertEquals(5, first.currentState);
        assertFalse(JZMediaManager.isPlaying());
        first.startButton.performClick();
        assertEquals(3, first.currentState);
        assertTrue(JZMediaManager.isPlaying());

        // the second video stops the first
        second.setUp("http://media.test/v/2.mp4", 1);
        second.start(false);
        idle();
        assertEquals(0, first.currentState);
        assertEquals(3, second.currentState);
        assertSame(second, JZVideoPlayerManager.getCurrentJzvd());

        // replay after the end starts it again from the start
        second.onAutoCompletion();
        // onAutoCompletion is called directly for the video's end, leaving the state at 6, where
        // the replay view is clicked.
        assertEquals(6, second.currentState);
        second.findViewById(R.id.replay).performClick();
        idle();
        assertEquals(3, second.currentState);
    }

    /** Binding another list item while one plays leaves the playing one's time ticking. */
    @Test
    public void anItemBoundWhileOnePlaysLeavesItsTimeTicking() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout list = new LinearLayout(activity);
        activity.setContentView(list);
        JZVideoPlayerStandard playing = new JZVideoPlayerStandard(activity);
        JZVideoPlayerStandard bound = new JZVideoPlayerStandard(activity);
        list.addView(playing, 640, 360);
        list.addView(bound, 640, 360);
        playing.setUp("http://media.test/v/1.mp4", 1);
        playing.start(false);
        idle();

        bound.setUp("http://media.test/v/2.mp4", 1);
        // bound is only set up, never started; the clock moves 2 seconds so the playing item must
        // read 00:02, which fails if setting up the other item stopped its timer.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // the progress timer ticks every 300 ms on its own thread
        Thread.sleep(650);
        // Runs whatever the timer has queued on the main looper before the text is read.
        idle();
        assertEquals("00:02", playing.currentTimeTextView.getText().toString());
    }

    @Test
    public void clarityChosenInFullScreenSwitchesTheSource() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JZVideoPlayerStandard player = new JZVideoPlayerStandard(activity);
        activity.setContentView(player);
        LinkedHashMap<String, String> clarities = new LinkedHashMap<>();
        clarities.put("标清", "http://media.test/v/4.mp4");
        clarities.put("高清", "http://media.test/v/5.mp4");
        // The data source array holds one map of clarity label to URL and index 0 picks its first
        // entry; LinkedHashMap keeps insertion order, so popup child 1 is expected to be the
        // second entry, the 5.mp4 address.
        player.setUp(new Object[]{clarities}, 0, 2);
        player.start(false);
        idle();

        player.clarityText.performClick();
        ((LinearLayout) player.clarityPopup.getContentView()).getChildAt(1).performClick();
        idle();
        assertEquals("http://media.test/v/5.mp4", JZMediaManager.getCurrentDataSource());
        assertEquals("高清", player.clarityText.getText().toString());
        assertEquals(3, player.currentState);
    }

    @Test
    public void videoGoesToDetailFullScreenAndTinyWindowAndBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        FrameLayout list = new FrameLayout(activity);
        FrameLayout detail = new FrameLayout(activity);
        root.addView(list, 640, 360);
        root.addView(detail, 640, 360);
        activity.setContentView(root);
        JZVideoPlayerStandard player = new JZVideoPlayerStandard(activity);
        list.addView(player, 640, 360);
        player.setUp("http://media.test/v/3.mp4", 1);
        player.start(false);
        idle();

        // the detail page takes the playing video into its own container
        player.startDetailPlay(detail, activity);
        // The same view now sits in the detail container and is the manager's first floor, and its
        // state stays 3, so the move does not restart playback.
        assertSame(detail, player.getParent());
        assertSame(player, JZVideoPlayerManager.getFirstFloor());
        assertEquals(3, player.currentState);

        // full screen plays on in a copy over the screen; back hands the video back
        player.fullscreenButton.performClick();
        // Full screen shows a separate player found by its id, with currentScreen 2 and state 3.
        JZVideoPlayer full = activity.findViewById(R.id.jz_fullscreen_id);
        assertEquals(2, full.currentScreen);
        assertEquals(3, full.currentState);
        Thread.sleep(350);
        assertTrue(JZVideoPlayer.backPress());
        assertNull(activity.findViewById(R.id.jz_fullscreen_id));
        assertEquals(3, player.currentState);
        assertTrue(JZMediaManager.isPlaying());

        // scrolled away, the video goes on in a tiny window under the title bar; back closes it
        Thread.sleep(350);
        // The offset becomes the tiny window's top margin, 100 here, and the tiny copy reports
        // currentScreen 3.
        player.startWindowTinyOffset(100);
        JZVideoPlayer tiny = activity.findViewById(R.id.jz_tiny_id);
        assertEquals(3, tiny.currentScreen);
        assertEquals(100, ((FrameLayout.LayoutParams) tiny.getLayoutParams()).topMargin);
        assertTrue(JZVideoPlayer.backPress());
        assertNull(activity.findViewById(R.id.jz_tiny_id));
        assertEquals(3, player.currentState);
    }

    /** The time played before, in and after full screen is all reported when the player stops. */
    @Test
    public void timePlayedAroundFullScreenIsReported() throws Exception {
        final long[] played = {-1};
        // The listener is set through a static call, so the finally block clears it even when an
        // assertion fails, keeping it out of other tests.
        JZVideoPlayer.setJzUserAction(new JZUserAction() {
            @Override
            public void onEvent(int type, Object url, int screen, Object... objects) {
            }

            @Override
            public void onPlayDuration(long position, long duration, long playTime, long realPlayTime) {
                played[0] = playTime;
            }
        });
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            JZVideoPlayerStandard player = new JZVideoPlayerStandard(activity);
            activity.setContentView(player);
            player.setUp("http://media.test/v/3.mp4", 1);
            player.start(false);
            idle();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            player.fullscreenButton.performClick();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
            Thread.sleep(350);
            assertTrue(JZVideoPlayer.backPress());
            ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
            JZVideoPlayerManager.completeAll();
        } finally {
            JZVideoPlayer.setJzUserAction(null);
        }
        // The clock moves 2 + 3 + 4 = 9 seconds across inline, full screen and inline again, so
        // the playTime reported at completeAll must be at least 9000 ms, and the bound below 10000
        // fails if a segment is lost or counted twice.
        assertTrue(String.valueOf(played[0]), played[0] >= 9000 && played[0] < 10000);
    }
}
