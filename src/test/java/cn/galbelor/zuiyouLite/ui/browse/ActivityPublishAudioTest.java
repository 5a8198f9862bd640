/*
 * Covers two ways a voice post reaches the server. The first test logs in and records two takes of
 * three looper seconds each. It checks that publishing one short take keeps the screen open, then
 * finds the stored post with type 102, a duration of 6 and data that starts with RIFF. The second
 * writes a small RIFF-headed file to the cache and opens the preview screen with it. Sending must
 * return RESULT_OK and store duration 8 and data of the file's length. The stored and tap helpers
 * serve both tests.
 */
package cn.galbelor.zuiyouLite.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.data.post.AudioBean;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs: record a voice post in takes and publish it; preview a voice post and send it as a draft. */
@RunWith(RobolectricTestRunner.class)
// the screen times its takes by the clock: instrumenting it puts that clock on the looper's
@Config(instrumentedPackages = "cn.galbelor.zuiyouLite.ui.browse")
public class ActivityPublishAudioTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    /**
     * Looks through the store up to 40 times, settling 200 ms before each look, about eight
     * seconds in all, and returns the first post whose content equals the text; null means it
     * never arrived.
     */
    private static Store.Post stored(String text) throws Exception {
        for (int i = 0; i < 40; i++) {
            SocialTests.settle(200);
            for (Store.Post p : server.store().posts.values()) {
                if (text.equals(p.content)) {
                    return p;
                }
            }
        }
        return null;
    }

    /** A tap; ButterKnife takes the next tap only once the main looper has run. */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordedVoicePostIsPublished() throws Exception {
        SocialTests.login("13800000002", "wang123");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityPublishAudio.launch(home);
        ActivityPublishAudio audio = Robolectric.buildActivity(ActivityPublishAudio.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView info = audio.findViewById(R.id.publish_audio_info);
        ((EditText) audio.findViewById(R.id.publish_audio_edit)).setText("听我讲个笑话");

        tap(audio, R.id.publish_audio_record);
        assertEquals("录音中", info.getText().toString());
        // Moving the looper 3 s forward makes the first take 3 s long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(audio, R.id.publish_audio_record);
        assertEquals("继续录音", info.getText().toString());
        // under 5 s nothing is sent; a second take makes it long enough
        tap(audio, R.id.publish_audio_publish);
        assertFalse(audio.isFinishing());
        tap(audio, R.id.publish_audio_record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(audio, R.id.publish_audio_record);
        // Two takes of 3 s give 6 s in total, shown as minutes and seconds.
        assertEquals("00:06", ((TextView) audio.findViewById(R.id.publish_audio_time)).getText().toString());

        tap(audio, R.id.publish_audio_publish);
        Store.Post post = stored("听我讲个笑话");
        assertTrue("post stored", post != null);
        // The post is already stored here, so this bounded wait of 40 rounds of 200 ms covers only
        // the reply.
        for (int i = 0; i < 40 && !audio.isFinishing(); i++) {
            SocialTests.settle(200); // the server's answer closes the screen
        }
        assertTrue(audio.isFinishing());
        assertEquals(102, post.cType);
        assertEquals(6, post.audio.dur);
        // mediaByUri holds the uploaded bytes under the uri the post points to, so this reads what
        // the upload sent.
        byte[] wav = server.store().mediaByUri.get(post.audio.uri).data;
        // A WAV file starts with the four ASCII bytes RIFF.
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
    }

    @Test
    public void previewedVoicePostIsSentAsDraft() throws Exception {
        SocialTests.login("13800000003", "cat123");
        // The file is a 4-byte RIFF tag followed by 16040 zero bytes, 16044 bytes in all; only its
        // size is compared after the upload.
        File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.wav");
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write("RIFF".getBytes("US-ASCII"));
            out.write(new byte[16040]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPublishPreview.class);
        // The 8 given here is the duration the stored post is checked for below.
        intent.putExtra("key_post_audio", new AudioBean(0, 8, wav.getPath()));
        intent.putExtra("key_post_content", "预览后再发");
        ActivityPublishPreview preview = Robolectric.buildActivity(ActivityPublishPreview.class, intent).setup().get();
        assertEquals("预览后再发", ((TextView) preview.findViewById(R.id.preview_content)).getText().toString());
        View send = preview.findViewById(R.id.preview_send);
        // A click also works on a zero-sized view, so this checks that the send button was laid
        // out.
        assertTrue(send.getWidth() > 0 && send.getHeight() > 0);
        tap(preview, R.id.preview_send);
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        Store.Post post = stored("预览后再发");
        assertTrue("post stored", post != null);
        assertEquals(102, post.cType);
        assertEquals(8, post.audio.dur);
        // The server must hold exactly as many bytes as the file, 16044.
        assertEquals(wav.length(), server.store().mediaByUri.get(post.audio.uri).data.length);
    }
}
