package cn.galbelor.zuiyouLite.ui.me.history;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.post.PostDetailApi;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.database.PostHistory;
import cn.galbelor.zuiyouLite.database.ZYDatabase;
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

/** Job "browse history": the posts viewed on this device are listed; the toolbar's clear action empties the list. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLocalHistoryListTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SocialTests.startServer();
        SocialTests.login("13800000001", "orange123");
        ZYDatabase.close();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsViewedPostsAndClears() throws Exception {
        // the post as the detail page has it when it records the view
        PostDataBean post = new PostDetailApi().fetchPostDetail(3003L, "index", 0).toBlocking().first().post;
        // The save is asynchronous, so the loop below waits for it before the screen is opened.
        PostHistory.asyncSavePost(post);
        // Polls at most 50 times with 20 ms sleeps, about one second; if the post never arrives
        // the loop ends anyway and the check at the screen fails.
        for (int i = 0; i < 50 && PostHistory.getHistoryHolderList().isEmpty(); i++) {
            Thread.sleep(20);
        }

        Application app = RuntimeEnvironment.getApplication();
        ActivityLocalHistoryList.start(app);
        ActivityLocalHistoryList activity = Robolectric.buildActivity(ActivityLocalHistoryList.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SocialTests.settle(1000);
        List<String> texts = SocialTests.texts(activity);
        // The post's own content from the API is the expected text, so the check follows whatever
        // the server returns for 3003.
        assertTrue(texts.toString(), SocialTests.shows(texts, post.content));

        activity.findViewById(R.id.toolbar_icon_right).performClick();
        // The latest dialog is the confirmation raised by the clear icon; only pressing its
        // confirm button clears the history.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        SocialTests.settle(1000);
        // The store is checked as well as the screen, so a list that only looks empty is not
        // enough.
        assertTrue(PostHistory.getHistoryHolderList().isEmpty());
        // the empty view now lies over the list
        assertTrue(activity.findViewById(R.id.local_history_empty).isShown());
        assertTrue(SocialTests.texts(activity).contains("暂无浏览历史"));
        // a member is not offered 登录 there
        assertFalse(activity.findViewById(R.id.empty_view_login).isShown());
    }
}
