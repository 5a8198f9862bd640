/*
 * Drives the publish screen's picture flow under Robolectric. Three JPEG files are written to the
 * cache directory, and a "media" content provider is registered that maps each content id back to
 * its file. A ClipData of the three content URIs is then delivered as the picker's result. The
 * test reads the pick held by SelectLocalMediaView twice: once after the preview screen unticks
 * the first picture, and again after a delete control removes another one. The shared server from
 * TestServer supplies the topic that the publish screen is opened for.
 */
package cn.galbelor.zuiyouLite.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import com.zhihu.matisse.ResultItem;
import com.zhihu.matisse.internal.ui.SelectedPreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** Job: preview the pictures picked for a post and change the pick. */
@RunWith(RobolectricTestRunner.class)
public class SelectLocalMediaViewTest {
    /**
     * Set once in startServer before any test in the class runs, and read for the store's topics.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void pickedPicturesArePreviewedAndChanged() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The whole picture flow runs with both storage permissions already granted on the
        // application.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ClipData clip = null;
        // For i = 0..2 this writes pick0.jpg to pick2.jpg, with widths 40 to 42, and pairs each
        // file with content id 71 + i. The first URI creates the ClipData and the later ones are
        // appended, so the clip's order is the pick order.
        for (int i = 0; i < 3; i++) {
            File file = new File(app.getCacheDir(), "pick" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Uri uri = Uri.parse("content://media/external/images/media/" + (71 + i));
            if (clip == null) {
                clip = ClipData.newRawUri("", uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        // the gallery's provider: each picked picture has its own id and file
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                // The id is the URI's last path segment, and id - 71 gives back the file index:
                // for example, .../media/72 resolves to pick1.jpg. Projection, selection and sort
                // order are ignored, and each query yields exactly one row with id, file path and
                // MIME type.
                long id = ContentUris.parseId(uri);
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.MIME_TYPE});
                cursor.addRow(new Object[]{id, new File(app.getCacheDir(), "pick" + (id - 71) + ".jpg").getPath(), "image/jpeg"});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return "image/jpeg";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                // Writes are not needed by the flow, so insert, delete and update do nothing.
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // Takes whichever topic comes first in the store map's iteration order.
        Store.Topic topic = server.store().topics.values().iterator().next();
        TopicInfoBean bean = new TopicInfoBean();
        bean.topicID = topic.id;
        bean.topicName = topic.name;
        // This bare activity only serves as the caller of openForTopic; the intent it started is
        // read back from its shadow to build the publish screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityPublishNewPost.openForTopic(home, bean);
        ActivityPublishNewPost publish = Robolectric.buildActivity(ActivityPublishNewPost.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Tapping the picture icon and settling leaves the picker launch as the next
        // started-for-result intent.
        publish.findViewById(R.id.publish_icon_picture).performClick();
        SocialTests.settle(300);
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        picked.setClipData(clip);
        // Answering with RESULT_OK and the clip makes the view resolve the three URIs through the
        // provider above.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, picked);
        SocialTests.settle(500);

        // the first picture opens in the preview, where it is unticked
        ((View) publish.findViewById(R.id.picture_item_image).getParent()).performClick();
        Intent previewIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
        // In the preview, child 1 of the content root's first child is taken to be the tick
        // control; clicking it unticks the first picture.
        SelectedPreviewActivity preview = Robolectric.buildActivity(SelectedPreviewActivity.class, previewIntent).setup().get();
        ((ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The back press sets the preview's result, which is handed to the publish screen so that
        // the view applies the changed pick.
        preview.onBackPressed();
        shadowOf(publish).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // The last assertion reads this same list object again after the delete, so the test
        // expects the view to change this list in place rather than replace it.
        List<ResultItem> left = ((SelectLocalMediaView) publish.findViewById(R.id.publish_post_local_media)).getResultItemList();
        assertEquals(2, left.size());
        // The failure message carries both paths, so a wrong order or a wrong survivor shows up
        // directly.
        assertTrue(left.get(0).path + " " + left.get(1).path, left.get(0).path.endsWith("pick1.jpg") && left.get(1).path.endsWith("pick2.jpg"));

        // a picture's delete control drops it from the pick
        SocialTests.settle(300);
        // findViewById returns the first match in the tree, which is the delete control of the
        // first remaining item. The size check makes sure that control was actually laid out
        // before it is clicked.
        View delete = publish.findViewById(R.id.picture_item_icon);
        assertTrue(delete.getWidth() > 0 && delete.getHeight() > 0);
        delete.performClick();
        assertEquals(1, left.size());
    }
}
