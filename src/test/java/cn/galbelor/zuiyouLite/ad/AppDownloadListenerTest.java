/*
 * Plays the ad SDK's side of an app download against the AppDownloadListener the app registered on
 * TtAdManagerHolder, and reads back the notification it posts. One stub download info goes through
 * the active, paused and finished steps. After each step the notification under the download's id
 * is checked for its title, status text, progress and the action carried by its tap intent.
 * Finally the install tap is delivered to AppDownloadService, which must remove the notification.
 */
package cn.galbelor.zuiyouLite.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAppDownloadInfo;
import com.solvevio.advertisement.toutiao.feed.loader.TtAdManagerHolder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.galbelor.zuiyouLite.TestServer;

/** Job: the ad SDK's app downloads show in a notification with their progress; a tap pauses / resumes / installs through AppDownloadService. */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadListenerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @Test
    public void sdkDownloadShowsItsNotification() throws Exception {
        // the app hands its listener to the SDK at start; the test plays the SDK's download
        assertTrue(TtAdManagerHolder.downloadListener instanceof AppDownloadListener);
        // Current bytes live in an array so the same stub can report 512 while active and the full
        // 2048 once finished.
        final long[] done = {512};
        TTAppDownloadInfo info = new TTAppDownloadInfo() {
            @Override
            public long getId() {
                // This id is the notification id looked up in NotificationManager below.
                return 77;
            }

            @Override
            public String getAppName() {
                return "星海";
            }

            @Override
            public long getCurrBytes() {
                return done[0];
            }

            @Override
            public long getTotalBytes() {
                return 2048;
            }
        };
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        TtAdManagerHolder.downloadListener.onDownloadActive(info);
        // Drains the main looper so the start toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("应用已开始下载", ShadowToast.getTextOfLatestToast());
        Notification n = shadowOf(manager).getNotification(77);
        assertEquals("星海", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("暂停", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Progress and its maximum come straight from the stub's current and total bytes.
        assertEquals(512, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(2048, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // a tap asks the service to pause
        assertEquals(2, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("action", 0));

        // Pausing replaces the notification under the same id 77, changing its text and its tap
        // action.
        TtAdManagerHolder.downloadListener.onDownloadPaused(info);
        n = shadowOf(manager).getNotification(77);
        assertEquals("继续", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(1, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("action", 0));

        // Bytes reach the total before the finish call, as a completed download would report them.
        done[0] = 2048;
        TtAdManagerHolder.downloadListener.onDownloadFinished(info);
        n = shadowOf(manager).getNotification(77);
        assertEquals("点击安装", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // swiping it away cancels (4)
        assertEquals(4, shadowOf(n.deleteIntent).getSavedIntent().getIntExtra("action", 0));
        // the tap to install reaches the service, which takes the notification away
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppDownloadService.class.getName(), tap.getComponent().getClassName());
        // Delivers the tap intent as a start command (flags 0, start id 1), as the system would
        // when the notification is tapped.
        Robolectric.buildService(AppDownloadService.class, tap).create().startCommand(0, 1);
        assertNull(shadowOf(manager).getNotification(77));
    }
}
