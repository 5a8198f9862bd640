/*
 * Gives Robolectric's metadata retriever a 16 s duration and eight frames for one video path. It
 * then opens ActivitySelectCover for that path, waits for the frame strip to fill, taps one frame
 * and the done view, and checks that the cover file written to disk is that frame. Frame i is i +
 * 1 pixels wide, so the saved image's width identifies the chosen frame.
 */
package cn.galbelor.zuiyouLite.ui.publish.selectvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Job: pick the cover of a video about to be published. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySelectCoverTest {

    private static final String VIDEO = "/sdcard/DCIM/clip.mp4";

    @Test
    public void tappedFrameComesBackAsTheCoverFile() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(VIDEO, MediaMetadataRetriever.METADATA_KEY_DURATION, "16000");
        // The times are in microseconds: 2000L * i * 1000 places the frames at 0, 2, 4, ... 14 s,
        // one every 2 s across the 16 s duration.
        for (int i = 0; i < 8; i++) {
            // frame i is i+1 pixels wide, so the returned cover tells which frame was chosen
            ShadowMediaMetadataRetriever.addFrame(VIDEO, 2000L * i * 1000, Bitmap.createBitmap(i + 1, 4, Bitmap.Config.ARGB_8888));
        }
        Activity publish = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySelectCover.open(publish, VIDEO);
        ShadowActivity.IntentForResult opened = shadowOf(publish).getNextStartedActivityForResult();
        // The cover screen is requested with code 10.
        assertEquals(10, opened.requestCode);

        ActivitySelectCover cover = Robolectric.buildActivity(ActivitySelectCover.class, opened.intent).setup().get();
        // The layout is walked by position: root child 0 is the done view and root child 2 is the
        // horizontal strip, whose only child holds the frames. Reordering the layout breaks these
        // lookups.
        LinearLayout root = (LinearLayout) ((ViewGroup) cover.findViewById(android.R.id.content)).getChildAt(0);
        LinearLayout frames = (LinearLayout) ((HorizontalScrollView) root.getChildAt(2)).getChildAt(0);
        // Frames arrive asynchronously, so this polls up to 100 times, 20 ms apart (about 2 s). It
        // stops once all 8 frames are present and the last one has its click listener.
        for (int n = 0; n < 100 && !(frames.getChildCount() == 8 && frames.getChildAt(7).hasOnClickListeners()); n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(8, frames.getChildCount());

        // Child 3 is frame i = 3, which is 4 pixels wide, so the decoded cover must be 4 wide.
        frames.getChildAt(3).performClick();
        View done = root.getChildAt(0);
        done.performClick();

        assertTrue(cover.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
        Intent result = shadowOf(cover).getResultIntent();
        // The cover comes back as a file path under key_cover_path.
        File file = new File(result.getStringExtra("key_cover_path"));
        assertTrue(file.exists());
        assertEquals(4, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }
}
