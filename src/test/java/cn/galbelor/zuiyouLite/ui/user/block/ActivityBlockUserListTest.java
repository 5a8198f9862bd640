/*
 * Checks the block-list screens for a logged-in member. setUp starts a fresh server, logs member
 * 1001 in, and seeds one blocked member and one blocked topic in that member's sets in the store.
 * Each test opens a list and checks that the seeded entry is shown. It then taps the first row's
 * click target and checks that the entry is gone from the server's set. The member test also
 * checks that the entry has left the screen.
 */
package cn.galbelor.zuiyouLite.ui.user.block;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job "block lists": the blocked members and topics are listed; removing one lifts the block on the server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBlockUserListTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SocialTests.startServer();
        SocialTests.login("13800000001", "orange123");
        // Seeded after login and before either screen opens, so the first list request already
        // returns these entries.
        Store.set(server.store().blockedUsers, 1001L).add(1002L);
        Store.set(server.store().blockedTopics, 1001L).add(2003L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsBlockedUsersAndRemovesOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // start only records the intent on the application shadow; the next line builds the
        // activity from it.
        ActivityBlockUserList.start(app);
        ActivityBlockUserList activity = Robolectric.buildActivity(ActivityBlockUserList.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SocialTests.settle(1200);
        List<String> texts = SocialTests.texts(activity);
        // The blocked member's name must be among the shown texts.
        assertTrue(texts.toString(), texts.contains("老王说段子"));

        RecyclerView list = activity.findViewById(R.id.block_list_recycler);
        // Only one member is seeded, so row 0 is that member. Its click target removes the block.
        list.getChildAt(0).findViewById(R.id.block_user_item_click).performClick();
        SocialTests.settle(800);
        // The server's set must lose member 1002, and the name must leave the screen.
        assertFalse(Store.set(server.store().blockedUsers, 1001L).contains(1002L));
        assertFalse(SocialTests.texts(activity).contains("老王说段子"));
    }

    @Test
    public void listsBlockedTopicsAndRemovesOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityBlockTopicList.start(app);
        ActivityBlockTopicList activity = Robolectric.buildActivity(ActivityBlockTopicList.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SocialTests.settle(1200);
        List<String> texts = SocialTests.texts(activity);
        assertTrue(texts.toString(), texts.contains("段子"));

        RecyclerView list = activity.findViewById(R.id.block_list_recycler);
        // The topic list uses the same list and row ids as the member list.
        list.getChildAt(0).findViewById(R.id.block_user_item_click).performClick();
        SocialTests.settle(800);
        // Only the server's set is checked here, not the shown list.
        assertFalse(Store.set(server.store().blockedTopics, 1001L).contains(2003L));
    }
}
