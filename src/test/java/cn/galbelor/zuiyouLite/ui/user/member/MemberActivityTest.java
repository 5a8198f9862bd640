/*
 * Logs in against a StandInServer before each test and opens member 1002's page from the intent
 * that launch recorded. The first test reads the page's texts, drives the header's follow and
 * unfollow buttons and checks the server's follow set keyed by 1003 after each, then scrolls the
 * header away and checks where the tab strip sits. The second drives the toolbar's more menu
 * through two dialogs and checks the server's blocked set and the latest toast.
 */
package cn.galbelor.zuiyouLite.ui.user.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;
import cn.galbelor.zuiyouLite.widget.headscroll.HeaderScrollView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs "a member's page" and "follow / unfollow a member": the page shows the member and the posts tab; its follow button follows. */
@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SocialTests.startServer();
        SocialTests.login("13800000003", "cat123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsMemberWithPostsAndFollows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MemberActivity.launch(app, null, 1002L);
        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SocialTests.settle(2000);
        List<String> texts = SocialTests.texts(activity);
        assertTrue(texts.toString(), texts.contains("老王说段子"));
        // The content of post 3001 is taken from the server's store, so the posts tab is checked
        // against the stored data rather than a fixed string.
        assertTrue(texts.toString(), SocialTests.shows(texts, server.store().posts.get(3001L).content));
        // the toolbar opens collapsed: the header alone shows the member's name and its follow button
        assertFalse(activity.findViewById(R.id.member_toolbar_follow_status).isShown());

        activity.findViewById(R.id.member_header_attend).performClick();
        SocialTests.settle(800);
        // The set keyed by 1003 is read as the logged-in member's, so the follow must reach the
        // server and not only change the button.
        assertTrue(Store.set(server.store().follows, 1003L).contains(1002L));

        // and unfollow again, after confirming
        activity.findViewById(R.id.member_header_has_attend).performClick();
        // The unfollow goes through a dialog: the button with this label is clicked inside the
        // latest dialog's decor view, and only then is the server's set checked.
        SocialTests.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        SocialTests.settle(800);
        assertFalse(Store.set(server.store().follows, 1003L).contains(1002L));

        // with the header scrolled away, the tab strip starts below the toolbar
        HeaderScrollView scroll = activity.findViewById(R.id.member_info_scroll);
        // Scrolling to getMaxY takes the header fully out of view; the strip's top on screen must
        // then be at or below the toolbar's bottom, so the toolbar never covers it.
        scroll.scrollTo(0, scroll.getMaxY());
        int[] strip = new int[2];
        activity.findViewById(R.id.member_info_indicator).getLocationOnScreen(strip);
        assertTrue(strip[1] >= activity.findViewById(R.id.member_info_toolbar).getBottom());
    }

    /** Job "report / block a member": the toolbar's more menu puts the member on the blacklist after confirming. */
    @Test
    public void moreMenuBlacklistsTheMember() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MemberActivity.launch(app, null, 1002L);
        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SocialTests.settle(1500);

        activity.findViewById(R.id.member_toolbar_icon_more).performClick();
        SocialTests.settle(200);
        // The more menu opens one dialog and the chosen item opens a second, so getLatestDialog is
        // read again before each click.
        SocialTests.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "加入黑名单");
        SocialTests.settle(200);
        SocialTests.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        SocialTests.settle(800);
        // Both the server's blocked set and the toast are checked, so a change that updates only
        // one of them fails.
        assertTrue(Store.set(server.store().blockedUsers, 1003L).contains(1002L));
        assertEquals("已加入黑名单", ShadowToast.getTextOfLatestToast());
    }
}
