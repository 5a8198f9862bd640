/*
 * Puts VideoListAdapter in a real 4-column RecyclerView with a capture tile and two videos, and
 * records what its listener receives. The duration text must cut 125999 ms down to 02:05 and show
 * 15 minutes as 15:00. Tapping the short video must hand it on and show its frame. The 15-minute
 * one must be refused with a toast, its frame must stay hidden, and it must not be handed on. The
 * capture tile must report onCapture.
 */
package cn.galbelor.zuiyouLite.ui.publish.selectvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;

/** Job: choose a video from the grid: the tiles show each local video's length; a tap hands the chosen one on and marks it. */
@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterTest {

    /**
     * Called only to set up the shared server; the returned value is not kept.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @Test
    public void tappedVideoIsHandedOnAndMarked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        // The grid is made the content view so its rows are laid out and can be read with
        // getChildAt.
        grid.setLayoutManager(new GridLayoutManager(activity, 4));
        VideoListAdapter adapter = new VideoListAdapter();
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        final List<Object> handedOn = new ArrayList<>();
        adapter.setOnVideoItemClickListener(new VideoListAdapter.OnVideoItemClickListener() {
            @Override
            public void onClick(Item item) {
                handedOn.add(item);
            }

            @Override
            public void onCapture() {
                handedOn.add("capture");
            }
        });
        // 125999 ms shows as 02:05: the time is cut down to 125 s, not rounded up to 126 s.
        Item clip = new Item(11, "video/mp4", "/sdcard/DCIM/a.mp4", 1000, 640, 360, 125999, 1);
        Item film = new Item(12, "video/mp4", "/sdcard/DCIM/b.mp4", 1000, 640, 360, 15 * 60 * 1000, 2);
        // Position 0 is the capture tile, marked by ITEM_ID_CAPTURE with no MIME type or path.
        adapter.setVideoItemList(Arrays.asList(new Item(Item.ITEM_ID_CAPTURE, null, null, 0, 0, 0, 0, 0), clip, film));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("02:05", ((TextView) grid.getChildAt(1).findViewById(R.id.video_item_duration)).getText().toString());
        assertEquals("15:00", ((TextView) grid.getChildAt(2).findViewById(R.id.video_item_duration)).getText().toString());
        // No frame is shown before a tap.
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.video_item_frame).getVisibility());

        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.<Object>asList(clip), handedOn);
        // The row is looked up again by adapter position, because the tap may have rebound it.
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_item_frame).getVisibility());

        // a video of 15 minutes or more is refused with a toast; the capture tile asks to record
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // A duration of exactly 15 minutes is refused, so the limit excludes 15:00 itself.
        assertEquals("只支持上传15分钟以下的视频", ShadowToast.getTextOfLatestToast());
        View capture = grid.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(capture.getWidth() > 0 && capture.getHeight() > 0);
        capture.performClick();
        assertEquals(Arrays.<Object>asList(clip, "capture"), handedOn);
        // The refused video's frame stays hidden, and handedOn holds only the clip and the capture
        // event.
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.video_item_frame).getVisibility());
    }
}
