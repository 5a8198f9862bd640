/*
 * Robolectric test of the media pager dialog. The server comes from TestServer.get once for the
 * class and is not stopped here. picture wraps an image id in an 800 by 600 jpeg bean with a 400
 * by 300 rectangle. The test passes two of post 3003's images with position 1, shows the dialog in
 * a bare AppCompatActivity and checks the pager's count and current page. It then presses back and
 * checks the dialog is no longer added.
 */
package cn.galbelor.zuiyouLite.ui.media2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: the media pager dialog opens at the chosen item, pages through the media and closes. */
@RunWith(RobolectricTestRunner.class)
public class MediaDialogFragmentTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Static, so every test in the class uses the same server instance.
        server = TestServer.get();
    }

    private static ImageViewInfo picture(long id) {
        ServerImageBean bean = new ServerImageBean();
        bean.id = id;
        bean.width = 800;
        bean.height = 600;
        bean.fmt = "jpeg";
        return new ImageViewInfo(bean, new Rect(0, 0, 400, 300));
    }

    @Test
    public void dialogPagesTheMediaAndCloses() throws Exception {
        // Post 3003 must hold at least two image ids, or get(1) throws.
        java.util.List<Long> images = server.store().posts.get(3003L).imgs;
        ArrayList<ImageViewInfo> media = new ArrayList<>();
        media.add(picture(images.get(0)));
        media.add(picture(images.get(1)));
        Bundle args = new Bundle();
        // The keys are passed exactly as "image" and "Position"; a key with other spelling or case
        // would not reach the dialog under the expected name.
        args.putSerializable("image", media);
        args.putInt("Position", 1);
        MediaDialogFragment dialog = new MediaDialogFragment();
        dialog.setArguments(args);
        // A bare activity hosts the dialog, so no post screen or network load is needed to show
        // it.
        AppCompatActivity post = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dialog.show(post.getSupportFragmentManager(), "media");
        SocialTests.settle(500);

        ViewPager pager = dialog.getView().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // Position 1 is the second item, so a pager still at 0 means the position argument was
        // ignored.
        assertEquals(1, pager.getCurrentItem());

        dialog.getView().findViewById(R.id.iv_back).performClick();
        SocialTests.settle(300);
        // Not added after the back click means the dialog dismissed itself from the fragment
        // manager.
        assertFalse(dialog.isAdded());
    }
}
