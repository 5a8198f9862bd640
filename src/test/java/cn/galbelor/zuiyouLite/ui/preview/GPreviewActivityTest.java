package cn.galbelor.zuiyouLite.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: open a post's pictures full screen, swipe between them, go back. */
@RunWith(RobolectricTestRunner.class)
public class GPreviewActivityTest {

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
}
