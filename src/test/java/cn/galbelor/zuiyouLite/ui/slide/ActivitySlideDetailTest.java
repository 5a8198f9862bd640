/*
 * Drives the post detail screen end to end against the shared server. It seeds two comments on
 * post 3005: one with a still picture and a GIF, and one with a video behind a cover picture. Each
 * test opens the screen the way a list would, through `ActivitySlideDetail.open` from a plain
 * activity, and then builds the detail activity from the intent that call queued. Network replies
 * are waited for by sleeping in real time and idling the main looper, either through `idle`,
 * `SocialTests.settle` or inline loops. Each test then checks the result in the server's `Store`,
 * whether that is a stored comment, its media sizes or its audio length. The `Microphone` shadow
 * gives recordings real bytes, and `picture` with `picked` fake what the media picker returns.
 */
package cn.galbelor.zuiyouLite.ui.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.json.partition.PartitionRecommendJson;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.postdetail.voice.AudioPlayer;
import cn.galbelor.zuiyouLite.ui.preview.GPreviewActivity;
import cn.galbelor.zuiyouLite.ui.publish.selectvideo.ActivityVideoPreview;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;
import cn.jzvd.JZMediaManager;

import com.alibaba.fastjson.JSON;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ResultItem;
import com.zhihu.matisse.internal.ui.SelectedPreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs: open a post and read it with its comments; comment on the post with text, pictures or a voice clip;
 * pick pictures and preview the pick; view a comment's pictures full screen; play a comment's video inline; a movie
 * or game feed's slide keeps its posts in the partition page's cache and reads them back.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySlideDetailTest {
    /**
     * Kept so tests can read and change the server's `Store` directly; all tests in the class see
     * the same store, so seeded data and posted comments carry over between tests.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // one stand-in server for the whole run, named before the app starts
        server = TestServer.get();
        // on the season vote post: a comment with a picture and a GIF, and one with a video
        Store.Comment pictures = new Store.Comment();
        // Ids 5201 and 5202 are fixed so other code can find these comments by id, as
        // `commentVideoPlaysInline` does with 5202.
        pictures.id = 5201;
        pictures.pid = 3005;
        pictures.mid = 1002;
        pictures.text = "春天的花和会动的猫";
        pictures.createTime = server.store().now();
        pictures.imgs.add(server.store().placeholder(0x99cc66, 600, 400));
        long gif = server.store().placeholder(0xcc9966, 200, 200);
        // Only the format field changes; the placeholder bytes stay as they are, and the app is
        // expected to treat the second image as a GIF by `fmt` alone.
        server.store().media.get(gif).fmt = "gif";
        pictures.imgs.add(gif);
        server.store().comments.put(pictures.id, pictures);
        Store.Comment video = new Store.Comment();
        video.id = 5202;
        video.pid = 3005;
        video.mid = 1003;
        video.text = "下雪的视频";
        // One second older than the picture comment, so the two comments keep a fixed order under
        // newest-first sorting.
        video.createTime = server.store().now() - 1000;
        Store.Media clip = new Store.Media();
        clip.id = server.store().newId();
        clip.contentType = "video/mp4";
        clip.fmt = "mp4";
        // 4096 zero bytes and a 5-second duration are enough for the app to list and request the
        // clip; playback itself goes through the player library's manager, which the video test
        // checks by data source only.
        clip.data = new byte[4096];
        clip.dur = 5;
        clip.uri = "video/" + clip.id;
        server.store().putMedia(clip);
        long cover = server.store().placeholder(0x336699, 320, 240);
        video.imgs.add(cover);
        // The cover picture's id keys the clip's id, so the comment shows the cover in its picture
        // row and a tap on it maps to the clip.
        video.videos.put(cover, clip.id);
        server.store().comments.put(video.id, video);
    }

    @Test
    public void postOpensWithItsComments() throws Exception {
        Store.Comment comment = null;
        for (Store.Comment c : server.store().comments.values()) {
            // Picks the first top-level comment (`parentId == 0`) with text, from whatever order
            // the store's map iterates in, so the test does not depend on which comments other
            // tests seeded.
            if (c.parentId == 0 && !c.text.isEmpty()) {
                comment = c;
                break;
            }
        }
        Store.Post post = server.store().posts.get(comment.pid);

        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySlideDetail.open(list, null, post.id, "index");
        Intent opened = shadowOf(list).getNextStartedActivity();
        ActivitySlideDetail detail = Robolectric.buildActivity(ActivitySlideDetail.class, opened).setup().get();
        List<String> texts = new ArrayList<>();
        // Polls up to 30 rounds, and each round sleeps 100 ms of real time and idles the looper
        // 500 ms. Texts are gathered again each round because rows appear and rebind as replies
        // arrive.
        for (int i = 0; i < 30 && !(shown(texts, post.content) && texts.contains(comment.text)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            texts.clear();
            collect(detail.getWindow().getDecorView(), texts);
        }
        // the post text ends with its topic tag
        assertTrue(post.content + " in " + texts, shown(texts, post.content));
        assertTrue(comment.text + " in " + texts, texts.contains(comment.text));
    }

    @Test
    public void commentOnThePostReachesTheServer() throws Exception {
        // the app asks for a phone-bound member before a comment: log in by phone and code first
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.login_way_number_edit)).setText("13800138001");
        login.findViewById(R.id.login_main_button).performClick();
        // Up to 40 rounds of `idle(1)`, about 4 s of real time, waiting for the server to have
        // issued a code for this phone; the code is read from the store, not from any message.
        for (int i = 0; i < 40 && server.store().codes.get("13800138001") == null; i++) {
            idle(1);
        }
        // Extra rounds so the screen has switched to the code input before it is typed into.
        idle(5);
        EditText codeEdit = login.findViewById(R.id.input_code_edit);
        // Appends one character at a time, as typing would, so a listener that reacts to each
        // change sees every digit arrive.
        for (char c : server.store().codes.get("13800138001").toCharArray()) {
            codeEdit.append(String.valueOf(c));
        }
        // Waits until the server has a member for the phone, which means login finished.
        for (int i = 0; i < 40 && server.store().memberByPhone("13800138001") == null; i++) {
            idle(1);
        }
        idle(5);

        // Takes whatever post the store's map yields first; any post will do for a plain text
        // comment.
        Store.Post post = server.store().posts.values().iterator().next();
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySlideDetail.open(list, null, post.id, "index");
        ActivitySlideDetail detail = Robolectric.buildActivity(ActivitySlideDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle(15);
        ((EditText) detail.findViewById(R.id.publisher_edit)).setText("说得太对了");
        detail.findViewById(R.id.publisher_icon_send).performClick();

        Store.Comment stored = null;
        // The server stores the comment after an async request, so the store is polled again after
        // each idle round.
        for (int i = 0; i < 40 && stored == null; i++) {
            idle(1);
            for (Store.Comment c : server.store().comments.values()) {
                if (c.pid == post.id && "说得太对了".equals(c.text)) {
                    stored = c;
                }
            }
        }
        assertTrue("comment stored", stored != null);
        // The comment's `mid` must be the member just logged in by phone, not some account left
        // over from an earlier test.
        assertEquals(server.store().memberByPhone("13800138001").id, stored.mid);
    }

    /** The microphone: what the recorder was told to write holds a few bytes once it stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[512]);
            } catch (java.io.IOException e) {
                // `stop()` declares no checked exception, so a write failure is rethrown unchecked
                // and fails the test.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Sends one event whose down and event times are both now, at (1, 1) with no modifier state; a
     * down and an up are sent as two calls.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // `dispatchTouchEvent` goes through the view's touch handling, which is what a
        // hold-to-record control listens to; `performClick` would skip it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    @Config(shadows = Microphone.class)
    public void voiceCommentIsRecordedSentAndPlays() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        // Every data source reports 3000 ms, so players the app creates can prepare and report a
        // length without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SocialTests.login("13800000003", "cat123");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySlideDetail.open(list, null, 3006, "index");
        ActivitySlideDetail detail = Robolectric.buildActivity(ActivitySlideDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
        SocialTests.settle(2000);

        // hold the record button for three and a half seconds, then listen to the take
        detail.findViewById(R.id.publisher_bottom_edit).performClick();
        detail.findViewById(R.id.publisher_icon_voice).performClick();
        View record = detail.findViewById(R.id.voice_record_listener);
        touch(record, MotionEvent.ACTION_DOWN);
        // The button is held for 3500 ms of looper time, so any timer the recorder posts runs
        // during the hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        touch(record, MotionEvent.ACTION_UP);
        SocialTests.settle(500);
        assertEquals("3S", ((TextView) detail.findViewById(R.id.voice_record_time)).getText().toString());
        touch(record, MotionEvent.ACTION_DOWN);
        // A second down and up on the same control plays the take back rather than recording
        // again.
        touch(record, MotionEvent.ACTION_UP);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        touch(record, MotionEvent.ACTION_DOWN);
        touch(record, MotionEvent.ACTION_UP);

        detail.findViewById(R.id.publisher_icon_send).performClick();
        Store.Comment stored = null;
        for (int i = 0; i < 40 && stored == null; i++) {
            SocialTests.settle(200);
            for (Store.Comment c : server.store().comments.values()) {
                // Matches on post 3006 having any audio at all, since a voice comment here has no
                // text to match on.
                if (c.pid == 3006 && c.audio != null) {
                    stored = c;
                }
            }
        }
        assertTrue("voice comment stored", stored != null);
        assertEquals(3, stored.audio.dur);
        // The server's copy is the 512 bytes the `Microphone` shadow wrote, which shows the
        // recorded file itself was uploaded.
        assertEquals(512, server.store().mediaByUri.get(stored.audio.uri).data.length);

        // the comment shows with its clip, and a tap plays it from the server
        View voice = detail.findViewById(R.id.sound_wave_player);
        // The new comment's row may not be bound yet, so the lookup is retried for up to 20
        // rounds.
        for (int i = 0; i < 20 && voice == null; i++) {
            SocialTests.settle(200);
            voice = detail.findViewById(R.id.sound_wave_player);
        }
        assertEquals(View.VISIBLE, voice.getVisibility());
        players.clear();
        voice.performClick();
        SocialTests.settle(300);
        assertTrue(players.get(0).isPlaying());
        // The player streams from the server's `/file/` path plus the clip's `uri`, and not from
        // the local recording.
        assertEquals(DataSource.toDataSource(server.baseUrl() + "/file/" + stored.audio.uri), shadowOf(players.get(0)).getDataSource());
    }

    /**
     * Writes a JPEG `width` by 20 pixels into the cache directory; each test file gets its own
     * width, so the server-side width shows which file was sent.
     */
    private static File picture(String name, int width) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Builds a picker result the way the picker itself would; `height` is 20 to match `picture`,
     * and `width` must be passed the same as the file's own width.
     */
    private static ResultItem picked(long id, File file, int width) {
        ResultItem item = new ResultItem();
        item.id = id;
        item.path = file.getPath();
        item.mimeType = "image/jpeg";
        item.width = width;
        item.height = 20;
        return item;
    }

    @Test
    public void picturesArePickedPreviewedAndSentWithTheComment() throws Exception {
        SocialTests.login("13800000002", "wang123");
        // Storage permissions are granted up front, so the image button goes on to start the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySlideDetail.open(list, null, 3001, "index");
        ActivitySlideDetail detail = Robolectric.buildActivity(ActivitySlideDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
        SocialTests.settle(2000);

        detail.findViewById(R.id.publisher_bottom_edit).performClick();
        detail.findViewById(R.id.publisher_icon_image).performClick();
        SocialTests.settle(300);
        // The picker is started for a result, so its intent is taken from the for-result queue,
        // and its type shows the image button asked for images.
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        ArrayList<ResultItem> pick = new ArrayList<>();
        pick.add(picked(81, picture("a.jpg", 30), 30));
        pick.add(picked(82, picture("b.jpg", 50), 50));
        // The picker's reply is handed back by hand with two picks, ids 81 and 82, widths 30 and
        // 50.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_ITEM, pick));
        SocialTests.settle(300);
        RecyclerView row = detail.findViewById(R.id.publisher_select_media_list);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(2, row.getAdapter().getItemCount());

        // a tap on the second picture previews the pick at it; unchecking it there drops it
        row.getLayoutManager().findViewByPosition(1).performClick();
        Intent previewed = shadowOf(detail).getNextStartedActivityForResult().intent;
        SelectedPreviewActivity preview = Robolectric.buildActivity(SelectedPreviewActivity.class, previewed).setup().get();
        // The preview opens on page 1, the picture that was tapped, and not on page 0.
        assertEquals(1, SocialTests.views(preview, ViewPager.class).get(0).getCurrentItem());
        ((ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        preview.onBackPressed();
        // The preview was built on its own, so its result code and intent are passed back to the
        // detail screen by hand, just as the system would.
        shadowOf(detail).receiveResult(previewed, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        SocialTests.settle(300);
        assertEquals(1, row.getAdapter().getItemCount());

        ((EditText) detail.findViewById(R.id.publisher_edit)).setText("一张就够了");
        detail.findViewById(R.id.publisher_icon_send).performClick();
        Store.Comment stored = null;
        for (int i = 0; i < 40 && stored == null; i++) {
            SocialTests.settle(200);
            for (Store.Comment c : server.store().comments.values()) {
                if (c.pid == 3001 && "一张就够了".equals(c.text)) {
                    stored = c;
                }
            }
        }
        assertTrue("comment stored", stored != null);
        assertEquals(1, stored.imgs.size());
        // Width 30 is `a.jpg`, so the picture dropped in the preview was `b.jpg` (width 50) and
        // the upload kept the other one.
        assertEquals(30, server.store().media.get(stored.imgs.get(0)).width);

        // a picked video shows in the row as a video and a tap plays it in the preview
        detail.findViewById(R.id.publisher_bottom_edit).performClick();
        detail.findViewById(R.id.publisher_icon_video).performClick();
        SocialTests.settle(300);
        picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("video/*", picker.getType());
        // The file is a JPEG under an `.mp4` name; only `mimeType` marks it as a video, and that
        // is what the row and the tap go by.
        ResultItem video = picked(83, picture("c.mp4", 10), 10);
        video.mimeType = "video/mp4";
        pick.clear();
        pick.add(video);
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_ITEM, pick));
        SocialTests.settle(300);
        View shown = row.getLayoutManager().findViewByPosition(0);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.picture_item_is_video).getVisibility());
        shown.performClick();
        // A picked video opens with a plain start and not for a result, so it is read from the
        // ordinary queue.
        Intent played = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityVideoPreview.class.getName(), played.getComponent().getClassName());
    }

    /**
     * Finds the row of the detail list whose text holds `text`, through the shared
     * `SocialTests.row` lookup.
     */
    private static View row(Activity detail, String text) throws Exception {
        return SocialTests.row((RecyclerView) detail.findViewById(R.id.slide_detail_list), text);
    }

    /**
     * A down and an up at the same point 50 ms apart make a tap that the picture grid can place by
     * its coordinates, and `performClick` has none. The settle lets the started preview or player
     * react.
     */
    private static void tap(View view, float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        SocialTests.settle(600);
    }

    @Test
    public void commentPicturesOpenFullScreenAtTheTappedOne() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySlideDetail.open(list, null, 3005, "index");
        ActivitySlideDetail detail = Robolectric.buildActivity(ActivitySlideDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
        SocialTests.settle(2000);
        View pictures = row(detail, "春天的花和会动的猫").findViewById(R.id.multi_draw_view);
        // the GIF is the second of the row
        tap(pictures, pictures.getWidth() / 2f, 5);
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(GPreviewActivity.class.getName(), opened.getComponent().getClassName());
        GPreviewActivity preview = Robolectric.buildActivity(GPreviewActivity.class, opened).setup().get();
        SocialTests.settle(300);
        // `2/2` and pager index 1 both show the preview opened on the tapped second picture of
        // two.
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.ltAddDot)).getText().toString());
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void commentVideoPlaysInline() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySlideDetail.open(list, null, 3005, "index");
        ActivitySlideDetail detail = Robolectric.buildActivity(ActivitySlideDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
        SocialTests.settle(2000);
        View row = row(detail, "下雪的视频");
        // The tap at (5, 5) lands on the cover picture; the row then swaps the picture view for
        // the inline player.
        tap(row.findViewById(R.id.multi_draw_view), 5, 5);
        assertEquals(View.GONE, row.findViewById(R.id.multi_draw_view).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.multi_draw_view_player).getVisibility());
        assertTrue(JZMediaManager.isPlaying());
        // Reads the seeded clip's id back from the comment's `videos` map, so the expected path
        // does not hardcode the id made in `startServer`.
        long clip = server.store().comments.get(5202L).videos.values().iterator().next();
        assertTrue(String.valueOf(JZMediaManager.getCurrentDataSource()),
                String.valueOf(JZMediaManager.getCurrentDataSource()).endsWith("/file/" + server.store().media.get(clip).uri));
    }

    @Test
    public void movieFeedSlideCacheLoadsBack() throws Exception {
        // the partition page's cache of the feed, with its banner
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "recommend_movie");
        // The cached page holds only the config part and an empty list; the slide's save must keep
        // the config part and not replace it.
        FileUtils.writeStringToFile(file, "{\"sub_category\":{\"category_type\":\"movie\"},\"list\":[]}", "UTF-8");
        List<PostItem> slid = new ArrayList<>();
        // A post parsed from a minimal JSON holding only an id, a type and content stands for a
        // post slid to in the movie feed.
        slid.add(PostDataBean.getPostDataBeanFromJson("{\"id\":3001,\"c_type\":1,\"content\":\"影评\"}"));
        SlideDetailModel model = new SlideDetailModel();
        model.setType("movie");
        model.saveCache(slid, 1);
        // Saving may finish after the call returns, so the looper is settled before loading.
        SocialTests.settle(500);

        final List<Long> loaded = new ArrayList<>();
        // `onEmpty` is left empty; if it were called, `loaded` stays empty and the assertion below
        // fails.
        model.load(new SlideDetailModel.DataCallback() {
            @Override
            public void onLoaded(List<PostItem> list, boolean hasMore) {
                for (PostItem item : list) {
                    loaded.add(item.getId());
                }
            }

            @Override
            public void onEmpty() {
            }
        });
        SocialTests.settle(500);
        // Exactly one post, 3001, comes back: the one just saved, and nothing from the file's
        // empty list.
        assertEquals("[3001]", loaded.toString());
        PartitionRecommendJson kept = JSON.parseObject(FileUtils.readFileToString(file, "UTF-8"), PartitionRecommendJson.class);
        // The config object is still there after the save, so the page's cache kept its config
        // part.
        assertNotNull(kept.partitionConfigJson);
    }

    /**
     * Each round sleeps 100 ms of real time for work on other threads, then idles the main looper
     * 300 ms so whatever they posted runs.
     */
    private void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /**
     * Matches by substring, so a shown text that holds `text` within longer text still counts.
     */
    static boolean shown(List<String> texts, String text) {
        for (String t : texts) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the tree depth first and skips any view that is not `VISIBLE` along with all its
     * children, so hidden or gone text is never collected.
     */
    static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
