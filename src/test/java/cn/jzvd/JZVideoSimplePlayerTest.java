package cn.jzvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galbelor.zuiyouLite.TestServer;

/** Job: a GIF stored as video plays in the post's small player: spinner while it loads, a tap opens the preview. */
@RunWith(RobolectricTestRunner.class)
public class JZVideoSimplePlayerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @After
    public void tearDown() {
        JZVideoPlayerManager.completeAll();
    }

    @Test
    public void gifVideoLoadsPlaysAndTapGoesToPreview() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JZVideoSimplePlayer gif = new JZVideoSimplePlayer(activity);
        activity.setContentView(gif);
        final boolean[] tapped = {false};
        // as the GIF post holder binds it: cover, tag, the mp4 address, and a tap that opens the preview
        gif.loadThumbImproved("http://media.test/img/7.jpg", new ColorDrawable(0xff00ff00), 1.5f);
        gif.setUp("http://media.test/img/mp4/id/7", 1);
        gif.setOnClick(new View.OnClickListener() {
            public void onClick(View v) { tapped[0] = true; }
        });

        gif.start(false);
        assertEquals(1, gif.currentState);
        assertEquals(View.VISIBLE, gif.findViewById(R.id.loading).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, gif.currentState);
        assertEquals(View.INVISIBLE, gif.findViewById(R.id.loading).getVisibility());
        assertTrue(JZMediaManager.isPlaying());
        // once the player reports its first frame on screen, the cover gives way to the video
        gif.onFirstFrameRendered();
        assertEquals(View.INVISIBLE, gif.findViewById(R.id.thumb).getVisibility());

        gif.textureViewContainer.performClick();
        assertTrue(tapped[0]);

        // scrolled away and bound to the next post, the row shows that post's cover again
        JZVideoPlayerManager.completeAll();
        gif.setUp("http://media.test/img/mp4/id/8", 1);
        assertEquals(View.VISIBLE, gif.findViewById(R.id.thumb).getVisibility());
    }
}
