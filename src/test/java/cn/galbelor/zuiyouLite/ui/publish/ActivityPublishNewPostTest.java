package cn.galbelor.zuiyouLite.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;


import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: publish a new text post to a topic; the server stores it under the topic and the member. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPublishNewPostTest {
    private static final String PHONE = "13800138002";
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // one stand-in server for the whole run, named before the app starts
        server = TestServer.get();
    }

    private void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    @Test
    public void textPostToATopicIsPublished() throws Exception {
        // publishing asks for a phone-bound member: log in by phone and code first
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.login_way_number_edit)).setText(PHONE);
        login.findViewById(R.id.login_main_button).performClick();
        for (int i = 0; i < 40 && server.store().codes.get(PHONE) == null; i++) {
            idle(1);
        }
        idle(5);
        EditText codeEdit = login.findViewById(R.id.input_code_edit);
        for (char c : server.store().codes.get(PHONE).toCharArray()) {
            codeEdit.append(String.valueOf(c));
        }
        for (int i = 0; i < 40 && server.store().memberByPhone(PHONE) == null; i++) {
            idle(1);
        }
        idle(5);

        Store.Topic topic = server.store().topics.values().iterator().next();
        TopicInfoBean bean = new TopicInfoBean();
        bean.topicID = topic.id;
        bean.topicName = topic.name;
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityPublishNewPost.openForTopic(home, bean);
        ActivityPublishNewPost publish = Robolectric.buildActivity(ActivityPublishNewPost.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) publish.findViewById(R.id.publish_post_edit)).setText("周末去爬山了");
        publish.findViewById(R.id.publish_post_send).performClick();
        assertTrue(publish.isFinishing());

        Store.Post stored = null;
        for (int i = 0; i < 40 && stored == null; i++) {
            idle(1);
            for (Store.Post p : server.store().posts.values()) {
                if ("周末去爬山了".equals(p.content)) {
                    stored = p;
                }
            }
        }
        assertTrue("post stored", stored != null);
        assertEquals(topic.id, stored.tid);
        assertEquals(server.store().memberByPhone(PHONE).id, stored.mid);
    }
}
