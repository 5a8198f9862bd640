/*
 * Checks both halves of MediaSelector. selectImages must launch a multi-select GET_CONTENT request
 * for images with the caller's request code. obtainResult must turn the returned ClipData into
 * ResultItems that merge with the earlier pick. With a.jpg already chosen, a maximum of 3 and four
 * returned URIs, the result is a, b, c: a is kept once and d falls beyond the maximum.
 */
package cn.galbelor.zuiyouLite.ui.publish.selectimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.ResultItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The picker rule the comment and post pickers rest on: the new pick joins the earlier one, once each, up to the maximum. */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectorTest {

    /**
     * Builds an earlier-chosen item that has only a path and a MIME type.
     */
    private static ResultItem image(String path) {
        ResultItem item = new ResultItem();
        item.path = path;
        item.mimeType = "image/jpeg";
        return item;
    }

    @Test
    public void pickAddsToTheEarlierSelectionUpToTheMaximum() {
        Activity comment = Robolectric.buildActivity(Activity.class).setup().get();
        List<ResultItem> chosen = new ArrayList<>();
        chosen.add(image("/sdcard/a.jpg"));
        // Passes an earlier selection of [a], a maximum of 3 and request code 100, which is
        // checked below.
        MediaSelector.selectImages(comment, chosen, 3, 100);

        ShadowActivity.IntentForResult opened = shadowOf(comment).getNextStartedActivityForResult();
        assertEquals(100, opened.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, opened.intent.getAction());
        assertEquals("image/*", opened.intent.getType());
        assertTrue(opened.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Intent picked = new Intent();
        // a.jpg repeats the earlier pick, so the result must hold it only once.
        ClipData clip = ClipData.newRawUri("", Uri.parse("file:///sdcard/a.jpg"));
        clip.addItem(new ClipData.Item(Uri.parse("file:///sdcard/b.jpg")));
        clip.addItem(new ClipData.Item(Uri.parse("file:///sdcard/c.jpg")));
        clip.addItem(new ClipData.Item(Uri.parse("file:///sdcard/d.jpg")));
        picked.setClipData(clip);

        // obtainResult receives only the intent, so the earlier pick and the maximum given to
        // selectImages have to still be held by MediaSelector when it runs; the call order
        // matters.
        List<ResultItem> result = MediaSelector.obtainResult(picked);
        assertEquals(3, result.size());
        assertEquals("/sdcard/a.jpg", result.get(0).path);
        assertEquals("/sdcard/b.jpg", result.get(1).path);
        assertEquals("/sdcard/c.jpg", result.get(2).path);
    }
}
