package cn.galbelor.zuiyouLite.ui.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.postdetail.voice.AudioPlayer;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/** Jobs: open a post and read it with its comments; comment on the post with text or a voice clip. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySlideDetailTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // one stand-in server for the whole run, named before the app starts
        server = TestServer.get();
    }

    @Test
    public void postOpensWithItsComments() throws Exception {
        Store.Comment comment = null;
        for (Store.Comment c : server.store().comments.values()) {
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
        for (int i = 0; i < 40 && server.store().codes.get("13800138001") == null; i++) {
            idle(1);
        }
        idle(5);
        EditText codeEdit = login.findViewById(R.id.input_code_edit);
        for (char c : server.store().codes.get("13800138001").toCharArray()) {
            codeEdit.append(String.valueOf(c));
        }
        for (int i = 0; i < 40 && server.store().memberByPhone("13800138001") == null; i++) {
            idle(1);
        }
        idle(5);

        Store.Post post = server.store().posts.values().iterator().next();
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySlideDetail.open(list, null, post.id, "index");
        ActivitySlideDetail detail = Robolectric.buildActivity(ActivitySlideDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle(15);
        ((EditText) detail.findViewById(R.id.publisher_edit)).setText("说得太对了");
        detail.findViewById(R.id.publisher_icon_send).performClick();

        Store.Comment stored = null;
        for (int i = 0; i < 40 && stored == null; i++) {
            idle(1);
            for (Store.Comment c : server.store().comments.values()) {
                if (c.pid == post.id && "说得太对了".equals(c.text)) {
                    stored = c;
                }
            }
        }
        assertTrue("comment stored", stored != null);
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
                throw new IllegalStateException(e);
            }
        }
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    @Config(shadows = Microphone.class)
    public void voiceCommentIsRecordedSentAndPlays() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        touch(record, MotionEvent.ACTION_UP);
        SocialTests.settle(500);
        assertEquals("3S", ((TextView) detail.findViewById(R.id.voice_record_time)).getText().toString());
        touch(record, MotionEvent.ACTION_DOWN);
        touch(record, MotionEvent.ACTION_UP);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        touch(record, MotionEvent.ACTION_DOWN);
        touch(record, MotionEvent.ACTION_UP);

        detail.findViewById(R.id.publisher_icon_send).performClick();
        Store.Comment stored = null;
        for (int i = 0; i < 40 && stored == null; i++) {
            SocialTests.settle(200);
            for (Store.Comment c : server.store().comments.values()) {
                if (c.pid == 3006 && c.audio != null) {
                    stored = c;
                }
            }
        }
        assertTrue("voice comment stored", stored != null);
        assertEquals(3, stored.audio.dur);
        assertEquals(512, server.store().mediaByUri.get(stored.audio.uri).data.length);

        // the comment shows with its clip, and a tap plays it from the server
        View voice = detail.findViewById(R.id.sound_wave_player);
        assertEquals(View.VISIBLE, voice.getVisibility());
        players.clear();
        voice.performClick();
        SocialTests.settle(300);
        assertTrue(players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(server.baseUrl() + "/file/" + stored.audio.uri), shadowOf(players.get(0)).getDataSource());
    }

    private void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    static boolean shown(List<String> texts, String text) {
        for (String t : texts) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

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
