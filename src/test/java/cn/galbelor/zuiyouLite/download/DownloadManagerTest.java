package cn.galbelor.zuiyouLite.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solvevio.advertisement.selfsupport.InMobiAdInfo;

import java.io.File;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galbelor.zuiyouLite.ui.user.SocialTests;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.ad.landpage.LandPageVideoWebActivity;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;

/** Job: the landing page's download button fetches the advertised app from the server through FileDownloader (pause and resume on tap) and asks to install it; a failed one offers a retry that fetches it again. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void downloadButtonFetchesTheAppAndAsksToInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SocialTests.bindDownloadService();
        Store.Ad seeded = server.store().ads.get(0);
        InMobiAdInfo ad = new InMobiAdInfo();
        ad.id = seeded.id;
        ad.member = new InMobiAdInfo.Member();
        ad.member.name = "星海";
        ad.open_type = 1;
        ad.pkg_name = "com.example.star";
        ad.buttonText = "立即下载";
        ad.lp_open_url = server.baseUrl() + "/lp/" + seeded.id;
        ad.download_url = server.baseUrl() + "/img/view/id/" + seeded.imageId;
        Intent intent = new Intent(app, LandPageVideoWebActivity.class);
        intent.putExtra("ad_bean", ad);
        LandPageVideoWebActivity page = Robolectric.buildActivity(LandPageVideoWebActivity.class, intent).setup().get();

        // a tap on the progress pauses the download while it waits for the file (the test holds the server's
        // store, which every answer locks); the button is offered again and a tap on it resumes the download
        synchronized (server.store()) {
            page.findViewById(R.id.downlod_btn).performClick();
            assertEquals(View.VISIBLE, page.findViewById(R.id.download_progress_wrap).getVisibility());
            for (int i = 0; i < 5; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            page.findViewById(R.id.download_progress_wrap).performClick();
            for (int i = 0; i < 50 && page.findViewById(R.id.downlod_btn).getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.downlod_btn).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.download_progress_wrap).getVisibility());
        Thread.sleep(500);
        page.findViewById(R.id.downlod_btn).performClick();
        Intent install = installPrompt(app);
        assertEquals("com.tiantiankan.video.fileprovider", install.getData().getAuthority());
        File[] apks = new File(CacheConfig.getCacheSettings().getApkDir()).listFiles();
        assertTrue(apks != null && apks.length == 1 && apks[0].length() > 0);
        // the page leaves its progress bar for the (install) button
        assertEquals(View.VISIBLE, page.findViewById(R.id.downlod_btn).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.download_progress_wrap).getVisibility());

        // a file the server lacks fails: a notification offers to retry through the download receiver
        DownloadManager.download(server.baseUrl() + "/img/view/id/987654", "月光", null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification failed = null;
        for (int i = 0; i < 100 && failed == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if ("点击重试".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    failed = n;
                }
            }
        }
        assertNotNull(failed);
        assertTrue(String.valueOf(failed.extras.getCharSequence(Notification.EXTRA_TITLE)).contains("下载失败"));
        Intent retry = shadowOf(failed.contentIntent).getSavedIntent();
        assertEquals("cn.melsania.download.retry", retry.getAction());
        assertEquals(DownloadReceiver.class.getName(), retry.getComponent().getClassName());

        // once the server has the file, a tap on the notification fetches it and asks to install it
        Store.Media file = new Store.Media();
        file.id = 987654;
        file.uri = "apk/987654";
        file.contentType = "application/vnd.android.package-archive";
        file.data = new byte[2048];
        synchronized (server.store()) {
            server.store().putMedia(file);
        }
        // the tap's broadcast, delivered to the receiver the notification names
        new DownloadReceiver().onReceive(app, retry);
        install = installPrompt(app);
        assertEquals("月光.apk", install.getData().getLastPathSegment());
        assertEquals(2048, new File(CacheConfig.getCacheSettings().getApkDir(), "月光.apk").length());
    }

    /** The install prompt the download opens once the file is complete. */
    private static Intent installPrompt(Application app) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && Intent.ACTION_INSTALL_PACKAGE.equals(next.getAction())) {
                return next;
            }
        }
        throw new AssertionError("no install prompt");
    }
}
