/*
 * Robolectric tests of the full-screen picture viewer, GPreviewActivity, against the shared test
 * server. Each test builds a list of ImageViewInfo items with picture(), starts the viewer through
 * GPreviewBuilder from a plain AppCompatActivity, and builds the viewer from the intent that
 * activity recorded. The main looper is then idled so pages and the counter are set up before a
 * test reads them through page(). Save and share run real background work, so those tests poll the
 * notification manager or the server's records in bounded rounds before asserting.
 */
package cn.galbelor.zuiyouLite.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.download.MediaDownloader;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.ui.preview.wight.SmoothImageView;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayerStandard;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs: open a post's pictures full screen, swipe between them, drag down to close; view a long picture, a GIF and a GIF-as-video; save and share a picture. */
@RunWith(RobolectricTestRunner.class)
public class GPreviewActivityTest {
    /**
     * Shared test server; the save and share tests read post 3003's first picture id from its
     * store.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    /**
     * A 600 by 400 JPEG picture of post 7, opened from a 300 by 200 thumbnail rect; tests change
     * the bean to get a long picture, a GIF or a GIF video.
     */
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
        // The builder only records the start, so the viewer is built from the recorded intent.
        Intent opened = shadowOf(list).getNextStartedActivity();

        GPreviewActivity preview = Robolectric.buildActivity(GPreviewActivity.class, opened).setup().get();
        // Lets posted layout and pager work finish so the counter shows the first page.
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = preview.findViewById(R.id.ltAddDot);
        // The number indicator shows the 1-based current page over the count.
        assertEquals("1/2", count.getText().toString());

        ((ViewPager) preview.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", count.getText().toString());

        // dragged down a little the picture springs back; past a quarter of the height the screen closes
        int height = page(preview, 1).getHeight();
        // An eighth of the height is below the closing distance, so the viewer stays open.
        drag(preview, height / 8);
        assertFalse(preview.isFinishing());
        drag(preview, height / 2);
        assertTrue(preview.isFinishing());
    }

    /**
     * Moves a finger straight down by distance, at x 100. For 200 the moves reach y 150, 200, 250
     * and 300, 16 ms apart, and the up comes at 300 after 80 ms.
     */
    private static void drag(Activity activity, int distance) {
        // The second idle after the gesture gives the spring-back or exit animation time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 4; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 100 + distance * i / 4, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 100, 100 + distance, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void longPictureGifAndGifVideoGetTheirPages() {
        ImageViewInfo longPicture = picture(21);
        // 600 wide by 3000 high makes it a long picture.
        longPicture.getServerImageBean().height = 3000;
        ImageViewInfo gif = picture(22);
        gif.getServerImageBean().fmt = "gif";
        ImageViewInfo gifVideo = picture(23);
        // A non-zero mp4Id marks the picture as a GIF stored as video.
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
        // The ratio is width over height: 600 / 3000 = 0.2.
        assertEquals(0.2f, ((SmoothImageView) ((ScrollView) page).getChildAt(0)).getAspectRatio(), 0.001f);

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // A set controller means the GIF page started loading its animation.
        assertTrue(((SimpleDraweeView) ((ViewGroup) page(preview, 1)).getChildAt(0)).getController() != null);

        // the GIF stored as MP4 plays in a looping player
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        JZVideoPlayerStandard player = (JZVideoPlayerStandard) ((ViewGroup) page(preview, 2)).getChildAt(0);
        // The player's data source is the URL built from mp4Id 77.
        assertTrue(JZUtils.dataSourceObjectsContainsUri(player.dataSourceObjects, ServerImageBean.parseGifVideoUrl(77)));
        // A state of at least 1 means the player has left its initial state.
        assertTrue(player.currentState >= 1);
        // The counter follows the pager to the last of three pages.
        assertEquals("3/3", ((TextView) preview.findViewById(R.id.ltAddDot)).getText().toString());
    }

    @Test
    public void saveWritesThePictureNotifiesAndScans() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binds the download service and mounts external storage, which the save path depends on.
        SocialTests.bindDownloadService();
        SocialTests.mountStorage();

        // Uses the real picture id of post 3003, so the server can serve the file to download.
        ImageViewInfo info = picture(server.store().posts.get(3003L).imgs.get(0));
        List<ImageViewInfo> pictures = new ArrayList<>();
        pictures.add(info);
        AppCompatActivity list = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GPreviewBuilder.from(list).setData(pictures).setCurrentIndex(0).setType(GPreviewBuilder.IndicatorType.Number).start();
        GPreviewActivity preview = Robolectric.buildActivity(GPreviewActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        preview.findViewById(R.id.btn_save).performClick();
        // Path the download is expected at: the download directory plus the file name derived from
        // the bean.
        File saved = new File(CacheConfig.getDownloadPath() + MediaDownloader.getFileName(info.getServerImageBean()));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = null;
        // Polls for up to 100 rounds; each sleeps 100 ms of real time for the download thread and
        // advances the main looper by 100 ms.
        for (int i = 0; i < 100 && done == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                // Only the finished-download notification's text starts this way, so progress
                // notifications are skipped.
                if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("已下载到")) done = n;
            }
        }
        assertNotNull(done);
        assertTrue(saved.length() > 0);
        assertEquals("已下载到 DCIM/pipi 目录", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens the saved picture through the app's file provider with
        // its MIME type.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals("com.tiantiankan.video.fileprovider", open.getData().getAuthority());
        assertEquals("image/jpeg", open.getType());
        boolean scanned = false;
        // The media scanner broadcast must name the saved file's path, so galleries pick it up.
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction()) && saved.getPath().equals(b.getData().getPath());
        }
        assertTrue(scanned);
        // the viewer shows its save button again once the file is there
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_save).getVisibility());
    }

    @Test
    public void withoutMountedStorageSavesGoIntoDownload() {
        // Robolectric's external storage is not mounted unless a test says so
        CacheConfig.resetDownloadPath();
        File target = new File(CacheConfig.getDownloadPath() + MediaDownloader.getFileName(picture(31).getServerImageBean()));
        // Unmounted, the file lands in the public Downloads directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), target.getParentFile());
        assertEquals("Download", MediaDownloader.getSaveDirName());
    }

    @Test
    public void shareSendsThePictureToWechatAndReportsIt() throws Exception {
        ImageViewInfo info = picture(server.store().posts.get(3003L).imgs.get(0));
        // Sets the post id the share report must carry.
        info.setPostId(3003);
        List<ImageViewInfo> pictures = new ArrayList<>();
        pictures.add(info);
        AppCompatActivity list = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // the list has shown the picture, so its thumbnail is in the disk cache
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(info.getThumbUrl()), null);
        GPreviewBuilder.from(list).setData(pictures).setCurrentIndex(0).setType(GPreviewBuilder.IndicatorType.Number).start();
        GPreviewActivity preview = Robolectric.buildActivity(GPreviewActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        SocialTests.settle(500);

        // Share opens a bottom sheet dialog with the targets.
        preview.findViewById(R.id.btn_share).performClick();
        SocialTests.settle(300);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(SocialTests.texts(sheet).contains("选择分享方式"));
        SocialTests.clickText(sheet, "微信好友");
        // Polls for up to 50 rounds of 100 ms until the server has recorded the share report.
        for (int i = 0; i < 50 && server.store().records("/share/appreport").isEmpty(); i++) {
            SocialTests.settle(100);
        }
        SocialTests.settle(500);
        // the picture is fetched and handed to the WeChat SDK, which finds no WeChat here
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // The first recorded report body is turned back into JSON to check its fields.
        String body = JSON.toJSONString(server.store().records("/share/appreport").get(0).body);
        assertTrue(body, body.contains("\"pid\":3003") && body.contains("\"to\":\"wechat\"")
                && body.contains("\"from\":\"mediabrowse\""));
    }

    /**
     * Asks the adapter for the fragment at index, which returns the pager's existing page, and
     * gives its view, or null if that fragment has no view yet.
     */
    private static View page(GPreviewActivity preview, int index) {
        ViewPager pager = preview.findViewById(R.id.viewPager);
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        return fragment.getView();
    }
}
