/*
 * setUp starts a fresh server and logs in a member for each test, and tearDown stops the server.
 * The test opens the search screen from the application context and types into its field, settling
 * after each change so results can load. It checks members on the first page, posts on the second
 * and topics on the third, then opens a topic. It then clears the query to see the local history,
 * which must hold the opened topic but not one never opened, and finally clears that history
 * through a confirm dialog.
 */
package cn.galbelor.zuiyouLite.ui.follow.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;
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

/** Job "search": typing finds members, posts and topics; an opened topic is kept in the local history shown for an empty query, until cleared. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySearchUserTest {
    /**
     * A new server per test, started in setUp and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SocialTests.startServer();
        SocialTests.login("13800000004", "help123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchesAndKeepsHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started from the application, so the intent is taken from the application's shadow
        // rather than an activity's.
        ActivitySearchUser.start(app);
        ActivitySearchUser activity = Robolectric.buildActivity(ActivitySearchUser.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SocialTests.settle(500);
        EditText edit = activity.findViewById(R.id.user_search_edit);
        ViewPager pager = activity.findViewById(R.id.user_search_view_pager);

        edit.setText("猫");
        SocialTests.settle(1200);
        assertTrue(SocialTests.texts(activity).toString(), SocialTests.texts(activity).contains("猫咪日记"));
        // the field and its clear button beside 取消 have room to be seen and tapped
        assertTrue(edit.getWidth() > 0 && activity.findViewById(R.id.user_search_delete).getWidth() > 0);

        pager.setCurrentItem(1);
        SocialTests.settle(1200);
        List<String> posts = SocialTests.texts(activity);
        // The expected text is the content of post 3002 as the server holds it, so the check
        // follows the store's data.
        assertTrue(posts.toString(), SocialTests.shows(posts, server.store().posts.get(3002L).content));

        pager.setCurrentItem(2);
        edit.setText("萌");
        SocialTests.settle(1200);
        assertTrue(SocialTests.texts(activity).contains("萌宠"));

        // Keeps the last shown RecyclerView with rows whose texts include the topic; if none
        // matches, topics stays null and the click below throws.
        RecyclerView topics = null;
        for (RecyclerView list : SocialTests.views(activity, RecyclerView.class)) {
            if (list.isShown() && list.getChildCount() > 0 && SocialTests.shows(SocialTests.texts(list), "萌宠")) {
                topics = list;
            }
        }
        // The first row is tapped as the matching topic.
        topics.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        SocialTests.settle(800); // the history is written in the background

        // An empty query makes the screen show the history.
        edit.setText("");
        SocialTests.settle(1200);
        List<String> history = SocialTests.texts(activity);
        assertTrue(history.toString(), history.contains("萌宠"));
        // The other topic was never opened, so it must not be in the history.
        assertFalse(history.toString(), history.contains("段子"));

        SocialTests.clickText(activity.getWindow().getDecorView(), "清空搜索记录");
        // Clearing asks for confirmation in a dialog, whose confirm button is found by its text.
        SocialTests.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        SocialTests.settle(800);
        // After the confirmation the opened topic must no longer be shown.
        assertFalse(SocialTests.texts(activity).contains("萌宠"));
    }
}
