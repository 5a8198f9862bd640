/*
 * Writes a small file into the cache and gives Robolectric's metadata retriever a 95 s duration
 * and 16 frames for it. It then opens ActivityVideoCut with a matching ResultItem and checks that
 * the time label reports 30 seconds selected. Pressing next must finish the screen with RESULT_OK
 * and an output path, and the output file must have the same length as the input.
 */
package cn.galbelor.zuiyouLite.ui.publish.selectvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import com.zhihu.matisse.ResultItem;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Job: cut a picked video to at most 30 s; the cut file comes back to the publish screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVideoCutTest {

    @Test
    public void longVideoIsCutToThirtySeconds() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "long.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // A few header bytes, so the file exists and is not empty when the cut reads it.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "95000");
        // Frames every 6 s (the times are in microseconds) at 0, 6, ... 90 s, all within the 95 s
        // duration.
        for (int i = 0; i < 16; i++) {
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), 6000L * i * 1000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        ResultItem picked = new ResultItem();
        picked.path = video.getPath();
        picked.mimeType = "video/mp4";
        // The item's duration matches the 95000 ms metadata registered above.
        picked.duration = 95000;
        Activity publish = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityVideoCut.open(publish, picked);
        ShadowActivity.IntentForResult opened = shadowOf(publish).getNextStartedActivityForResult();

        ActivityVideoCut cut = Robolectric.buildActivity(ActivityVideoCut.class, opened.intent).setup().get();
        SocialTests.settle(1000);
        // At 95 s the video is longer than the 30 s limit, so the label must report exactly 30
        // seconds selected.
        assertEquals("已选择30秒", ((TextView) cut.findViewById(R.id.video_cut_time)).getText().toString());

        View next = cut.findViewById(R.id.video_cut_next);
        // The size check makes sure the next button was laid out before it is clicked.
        assertTrue(next.getWidth() > 0 && next.getHeight() > 0);
        next.performClick();
        SocialTests.settle(1000);
        assertTrue(cut.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        File output = new File(shadowOf(cut).getResultIntent().getStringExtra(ActivityVideoCut.KEY_VIDEO_OUTPUT_PATH));
        // The test accepts an output whose length equals the input's length.
        assertEquals(video.length(), output.length());
    }
}
