package cn.galbelor.zuiyouLite.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job "topic detail": a topic opened by id shows its header and its posts; its follow button follows and unfollows it. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown. startServer reuses the loopback port
        // the app already points at when it can.
        server = SocialTests.startServer();
        SocialTests.login("13800000004", "help123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTopicPostsAndFollows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Opening from the application context only records the intent; building the activity from
        // it is what runs the screen.
        TopicDetailActivity.open(app, 2001L);
        Intent intent = shadowOf(app).getNextStartedActivity();
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        SocialTests.settle(1500);

        List<String> texts = SocialTests.texts(activity);
        assertTrue(texts.toString(), texts.contains("今日份快乐"));
        // Judged by stored content: post 3003 is expected in this topic's list and post 3001 is
        // not.
        assertTrue(texts.toString(), SocialTests.shows(texts, server.store().posts.get(3003L).content));
        assertFalse(texts.toString(), SocialTests.shows(texts, server.store().posts.get(3001L).content));

        // the toolbar opens collapsed: the header alone shows the topic's name and its follow button
        assertFalse(activity.findViewById(R.id.topic_toolbar_follow_status).isShown());
        // The label starts as the unfollowed text. After a tap and the wait, the follower set of
        // topic 2001 on the server must hold member 1004, and the label must change.
        TextView follow = activity.findViewById(R.id.topic_header_follow);
        assertEquals("+ 关注", follow.getText().toString());
        follow.performClick();
        SocialTests.settle(800);
        assertTrue(server.store().topics.get(2001L).followers.contains(1004L));
        assertEquals("已关注", follow.getText().toString());

        // Unfollowing asks for confirmation in a dialog; clicking its confirm text is what sends
        // the request.
        follow.performClick();
        SocialTests.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        SocialTests.settle(800);
        assertFalse(server.store().topics.get(2001L).followers.contains(1004L));
        assertEquals("+ 关注", follow.getText().toString());
    }
}
