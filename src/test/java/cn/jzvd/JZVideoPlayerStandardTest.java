package cn.jzvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.LinearLayout;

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

/** Job: play a video in the feed: start, pause / resume with the start button, one player at a time, replay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JZVideoPlayerStandardTest {

    @Before
    public void setUp() {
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
        JZVideoPlayerManager.completeAll();
        Fresco.shutDown();
    }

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

        first.setUp("http://media.test/v/1.mp4", 1);
        first.positionInList = 0;
        first.start(false);
        assertEquals(1, first.currentState);
        idle();
        assertEquals(3, first.currentState);
        assertTrue(JZMediaManager.isPlaying());
        assertSame(first, JZVideoPlayerManager.getCurrentJzvd());
        assertEquals(0, JZVideoPlayerManager.getCurrentJzvd().positionInList);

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
        assertEquals(6, second.currentState);
        second.findViewById(R.id.replay).performClick();
        idle();
        assertEquals(3, second.currentState);
    }
}
