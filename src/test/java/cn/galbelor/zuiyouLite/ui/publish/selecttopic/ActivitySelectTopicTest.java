/*
 * Covers both sides of topic selection. ActivitySelectTopic is opened through its start method,
 * and a topic is picked from the hot list, from the recent list and from search; each pick must
 * finish the screen with the topic id in the result. A second test feeds TopicListAdapter directly
 * and checks that appending hot topics reports an insertion the list can follow. The open helper
 * and the store lookups share the server from TestServer, and the topic picked first is what makes
 * it recent on the next open.
 */
package cn.galbelor.zuiyouLite.ui.publish.selecttopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * Starts the screen for a result from the given caller, builds it from the captured intent,
     * and waits 1500 ms for the topic lists to load from the server.
     */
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
        // A missing extra would read as 0, so this also proves the id was set.
        assertEquals(topic.id, shadowOf(select).getResultIntent().getLongExtra("key_topic_id", 0));

        // next time it heads the list among the recent ones
        select = open(publish, 1);
        // first ends up as the earliest list text that equals some store topic's name. Headers and
        // other text are skipped, so first is the top topic row.
        String first = null;
        for (String text : SocialTests.texts(select.findViewById(R.id.select_topic_list))) {
            for (Store.Topic t : server.store().topics.values()) {
                if (first == null && text.equals(t.name)) {
                    first = text;
                }
            }
        }
        assertEquals(topic.name, first);

        // Opens search and types the first two characters of the name, so the search has to match
        // on a prefix of the name.
        select.findViewById(R.id.select_topic_search).performClick();
        ((EditText) select.findViewById(R.id.search_topic_edit)).setText(topic.name.substring(0, 2));
        SocialTests.settle(1500);
        SocialTests.clickText(select.findViewById(R.id.search_topic_list), topic.name);
        assertEquals(topic.id, shadowOf(select).getResultIntent().getLongExtra("key_topic_id", 0));
    }

    /**
     * Builds n beans with consecutive ids and nothing else set; for example, topics(4, 3) gives
     * ids 4, 5 and 6.
     */
    private static List<TopicInfoBean> topics(long from, int n) {
        List<TopicInfoBean> list = new ArrayList<>();
        for (long id = from; id < from + n; id++) {
            TopicInfoBean topic = new TopicInfoBean();
            topic.topicID = id;
            list.add(topic);
        }
        return list;
    }

    /** More hot topics under the recent ones are reported as rows inserted after the older hot ones, so the list keeps the adapter's count. */
    @Test
    public void moreHotTopicsUnderRecentOnesAreInserted() {
        final TopicListAdapter adapter = new TopicListAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        // Sets 3 hot topics (1 to 3) and 2 recent ones (10 and 11), which matches the count of 2
        // recent rows checked below.
        adapter.updateTopics(topics(1, 3), topics(10, 2), true);
        // rows the list counts, and where the last insert began
        int[] rows = SocialTests.countRows(adapter);
        adapter.appendHotTopics(topics(4, 3), false);
        // The row count the helper tracked from change notifications must equal the adapter's real
        // count, or the list would be out of step with the adapter.
        assertEquals(adapter.getItemCount(), rows[0]);
        // after the 2 recent and the 3 older hot rows
        assertEquals(5, rows[1]);
    }
}
