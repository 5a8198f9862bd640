package cn.galbelor.zuiyouLite.ui.publish.selecttopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job: select a topic from hot, recent and search. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySelectTopicTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    private static ActivitySelectTopic open(Activity publish, int request) throws Exception {
        ActivitySelectTopic.start(publish, request);
        ShadowActivity.IntentForResult opened = shadowOf(publish).getNextStartedActivityForResult();
        ActivitySelectTopic select = Robolectric.buildActivity(ActivitySelectTopic.class, opened.intent).setup().get();
        SocialTests.settle(1500);
        return select;
    }

    @Test
    public void hotRecentAndSearchedTopicsAreChosen() throws Exception {
        Activity publish = Robolectric.buildActivity(Activity.class).setup().get();
        // the least followed topic stands last among the hot ones
        Store.Topic topic = server.store().topics.get(2003L);
        ActivitySelectTopic select = open(publish, 1);
        SocialTests.clickText(select.findViewById(R.id.select_topic_list), topic.name);
        assertTrue(select.isFinishing());
        assertEquals(topic.id, shadowOf(select).getResultIntent().getLongExtra("key_topic_id", 0));

        // next time it heads the list among the recent ones
        select = open(publish, 1);
        String first = null;
        for (String text : SocialTests.texts(select.findViewById(R.id.select_topic_list))) {
            for (Store.Topic t : server.store().topics.values()) {
                if (first == null && text.equals(t.name)) {
                    first = text;
                }
            }
        }
        assertEquals(topic.name, first);

        select.findViewById(R.id.select_topic_search).performClick();
        ((EditText) select.findViewById(R.id.search_topic_edit)).setText(topic.name.substring(0, 2));
        SocialTests.settle(1500);
        SocialTests.clickText(select.findViewById(R.id.search_topic_list), topic.name);
        assertEquals(topic.id, shadowOf(select).getResultIntent().getLongExtra("key_topic_id", 0));
    }
}
