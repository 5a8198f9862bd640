/*
 * Before the test, the server's config gets two template groups, the first with one item and the
 * second with two. The test opens the recording screen, taps its template button and builds the
 * template screen from the intent started for a result. It checks that the first group's item is
 * shown, switches to the second group by its title and picks an item. It then hands the template
 * screen's result back to the recording screen, which must put the chosen text into its edit
 * field.
 */
package cn.galbelor.zuiyouLite.ui.browse.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.browse.ActivityPublishAudio;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import com.alibaba.fastjson.JSON;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: pick a text template for a voice post. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTemplateTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
        // The shared config is changed in place before any activity starts, so the template
        // screen's load returns these two groups.
        server.store().config.getJSONObject("template").put("banners", JSON.parseArray(
                "[{\"title\":\"早安\",\"items\":[\"早上好，今天也要加油\"]},"
                        + "{\"title\":\"晚安\",\"items\":[\"晚安，今天也辛苦了\",\"好梦\"]}]"));
    }

    @Test
    public void chosenTemplateFillsTheVoicePostText() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityPublishAudio.launch(home);
        ActivityPublishAudio audio = Robolectric.buildActivity(ActivityPublishAudio.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        audio.findViewById(R.id.publish_audio_template).performClick();
        // The screen is started for a result, so its intent comes from that queue; the same intent
        // is needed later to deliver the result.
        Intent opened = shadowOf(audio).getNextStartedActivityForResult().intent;

        ActivityTemplate templates = Robolectric.buildActivity(ActivityTemplate.class, opened).setup().get();
        SocialTests.settle(1500);
        assertTrue(SocialTests.texts(templates).toString(), SocialTests.texts(templates).contains("早上好，今天也要加油"));
        SocialTests.clickText(templates.getWindow().getDecorView(), "晚安");
        SocialTests.settle(300);
        SocialTests.clickText(templates.getWindow().getDecorView(), "晚安，今天也辛苦了");
        assertTrue(templates.isFinishing());

        // The two activities were built separately, so the result code and data are handed over by
        // hand, with the intent that started the template screen.
        shadowOf(audio).receiveResult(opened, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
        assertEquals("晚安，今天也辛苦了", ((EditText) audio.findViewById(R.id.publish_audio_edit)).getText().toString());
    }
}
