/*
 * Opens ActivityVideoPreview for a picked 75 s MP4 and inspects its JZ player. The bottom bar must
 * be visible and laid out, the data source must be the file URI of the path, and the player must
 * be registered as the current one. The close view must finish the screen.
 */
package cn.galbelor.zuiyouLite.ui.publish.selectvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.os.Looper;

import cn.galbelor.zuiyouLite.R;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerManager;

import com.zhihu.matisse.ResultItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: preview a picked video before sending it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVideoPreviewTest {

    @Test
    public void pickedVideoPlaysWithItsLengthAndCloses() {
        ResultItem picked = new ResultItem();
        picked.path = "/sdcard/DCIM/clip.mp4";
        picked.mimeType = "video/mp4";
        picked.duration = 75000;
        Activity publish = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityVideoPreview.open(publish, picked);
        // The preview is started with startActivity, not for a result, so the plain next started
        // intent is read.
        Intent opened = shadowOf(publish).getNextStartedActivity();

        ActivityVideoPreview preview = Robolectric.buildActivity(ActivityVideoPreview.class, opened).setup().get();
        // Running the main looper lets the player's posted setup finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        JZVideoPlayerLite player = preview.findViewById(R.id.video_preview_player);
        // the bottom bar with the time shows because the pick has a length
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_bottom).getVisibility());
        assertTrue(player.findViewById(R.id.layout_bottom).getHeight() > 0 && player.findViewById(R.id.fullscreen).getWidth() > 0);
        assertEquals("file:///sdcard/DCIM/clip.mp4", String.valueOf(JZMediaManager.getCurrentDataSource()));
        // JZVideoPlayerManager holds the current player statically, and after opening it must be
        // this screen's player.
        assertEquals(player, JZVideoPlayerManager.getCurrentJzvd());

        View close = preview.findViewById(R.id.video_preview_close);
        assertTrue(close.getWidth() > 0 && close.getHeight() > 0);
        close.performClick();
        assertTrue(preview.isFinishing());
    }
}
