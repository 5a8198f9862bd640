package cn.galbelor.zuiyouLite.ui.me.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs "share / save my personal card" and "share a web snapshot". */
@RunWith(RobolectricTestRunner.class)
public class ActivitySharePersonalTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SocialTests.startServer();
        SocialTests.login("13800000001", "orange123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cardShowsMemberAndSavesToAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivitySharePersonal.start(app);
        ActivitySharePersonal activity = Robolectric.buildActivity(ActivitySharePersonal.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SocialTests.settle(500);
        List<String> texts = SocialTests.texts(activity);
        assertTrue(texts.toString(), texts.contains("小橘子"));

        activity.findViewById(R.id.share_personal_save).performClick();
        SocialTests.settle(500);
        // The picture is looked for under a fixed name in the public DCIM folder; a length above
        // zero shows bytes were written, not just an empty file created.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "img_share_personal.jpg");
        assertTrue(saved.length() > 0);
        assertEquals("图片已保存到本地相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSaveIsNotReportedAsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a folder (not empty) holds the picture's name, so the picture cannot be written there
        File taken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "img_share_personal.jpg");
        // Removes a picture an earlier save may have left, because mkdirs returns false when the
        // name already exists and the assertion would then fail.
        taken.delete();
        assertTrue(new File(taken, "kept").mkdirs());
        ActivitySharePersonal.start(app);
        ActivitySharePersonal activity = Robolectric.buildActivity(ActivitySharePersonal.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SocialTests.settle(500);

        activity.findViewById(R.id.share_personal_save).performClick();
        SocialTests.settle(500);
        // The inner file goes first because File.delete removes only empty folders; cleanup runs
        // before the assertions so a failing assertion does not leave the folder behind.
        new File(taken, "kept").delete();
        taken.delete();
        assertFalse(ShadowToast.showedToast("图片已保存到本地相册"));
        // A failed save must not ask the media scanner to index a file, so no broadcast with that
        // action may have been sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()));
        }
    }

    @Test
    public void webSnapshotLoadsTheGivenPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = server.baseUrl() + "/pp/point";
        ActivitySharePoint.start(app, url);
        ActivitySharePoint activity = Robolectric.buildActivity(ActivitySharePoint.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SocialTests.settle(300);
        // The WebView is taken as the container's first child; a different first child makes the
        // cast fail.
        WebView web = (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.share_point_container)).getChildAt(0);
        // The shadow records the last address passed to load, so this checks the exact string,
        // scheme and path included.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
