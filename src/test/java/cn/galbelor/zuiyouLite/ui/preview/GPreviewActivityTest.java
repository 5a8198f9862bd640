package cn.galbelor.zuiyouLite.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.ui.preview.wight.SmoothImageView;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayerStandard;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs: open a post's pictures full screen, swipe between them, go back; view a long picture, a GIF and a GIF-as-video. */
@RunWith(RobolectricTestRunner.class)
public class GPreviewActivityTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    private static ImageViewInfo picture(long id) {
        ServerImageBean bean = new ServerImageBean();
        bean.id = id;
        bean.width = 600;
        bean.height = 400;
        bean.fmt = "jpeg";
        ImageViewInfo info = new ImageViewInfo(bean, new Rect(0, 0, 300, 200));
        info.setPostId(7);
        info.setOwnerType(1);
        return info;
    }

    @Test
    public void picturesOpenFullScreenAndSwipe() {
        AppCompatActivity list = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<ImageViewInfo> pictures = new ArrayList<>();
        pictures.add(picture(11));
        pictures.add(picture(12));
        GPreviewBuilder.from(list).setData(pictures).setCurrentIndex(0).setSingleFling(true).setDrag(true)
                .setType(GPreviewBuilder.IndicatorType.Number).start(11, 7, 0, 0, 2, "index", "post", false);
        Intent opened = shadowOf(list).getNextStartedActivity();

        GPreviewActivity preview = Robolectric.buildActivity(GPreviewActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = preview.findViewById(R.id.ltAddDot);
        assertEquals("1/2", count.getText().toString());

        ((ViewPager) preview.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", count.getText().toString());

        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void longPictureGifAndGifVideoGetTheirPages() {
        ImageViewInfo longPicture = picture(21);
        longPicture.getServerImageBean().height = 3000;
        ImageViewInfo gif = picture(22);
        gif.getServerImageBean().fmt = "gif";
        ImageViewInfo gifVideo = picture(23);
        gifVideo.getServerImageBean().mp4Id = 77;
        List<ImageViewInfo> pictures = new ArrayList<>();
        pictures.add(longPicture);
        pictures.add(gif);
        pictures.add(gifVideo);
        AppCompatActivity list = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GPreviewBuilder.from(list).setData(pictures).setCurrentIndex(0).setType(GPreviewBuilder.IndicatorType.Number).start();
        GPreviewActivity preview = Robolectric.buildActivity(GPreviewActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ViewPager pager = preview.findViewById(R.id.viewPager);
        shadowOf(Looper.getMainLooper()).idle();

        // the long picture scrolls at its own aspect ratio
        View page = page(preview, 0);
        assertTrue(page instanceof ScrollView);
        assertEquals(0.2f, ((SmoothImageView) ((ScrollView) page).getChildAt(0)).getAspectRatio(), 0.001f);

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((SimpleDraweeView) ((ViewGroup) page(preview, 1)).getChildAt(0)).getController() != null);

        // the GIF stored as MP4 plays in a looping player
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        JZVideoPlayerStandard player = (JZVideoPlayerStandard) ((ViewGroup) page(preview, 2)).getChildAt(0);
        assertTrue(JZUtils.dataSourceObjectsContainsUri(player.dataSourceObjects, ServerImageBean.parseGifVideoUrl(77)));
        assertTrue(player.currentState >= 1);
        assertEquals("3/3", ((TextView) preview.findViewById(R.id.ltAddDot)).getText().toString());
    }

    private static View page(GPreviewActivity preview, int index) {
        ViewPager pager = preview.findViewById(R.id.viewPager);
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        return fragment.getView();
    }
}
