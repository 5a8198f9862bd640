package cn.galbelor.zuiyouLite.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.RealTabHost;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import skin.base.res.core.SkinManager;
import skin.core.ThemeManager;

/** Jobs "the Me tab" (header, counts, entries) and "day / night skin", from the main screen's 我的 tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.Host.class, RealTabHost.Spec.class})
public class FragmentMyTabTest {
    // A new server per test, started in setUp and stopped in tearDown, so each test sees the
    // store's seeded data.
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = SocialTests.startServer();
        SocialTests.login("13800000001", "orange123");
        // setup() drives the activity through create, start and resume, so its tab host and views
        // exist before the click.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first settle lets the activity's startup work run before the tab click; the second
        // lets the tab load its data.
        SocialTests.settle(800);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(4).performClick();
        SocialTests.settle(1500);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsHeaderCountsAndEntries() {
        // The whole list goes into each failure message, so a failing run shows what was on
        // screen.
        List<String> texts = SocialTests.texts(main);
        assertTrue(texts.toString(), texts.contains("小橘子"));
        for (String entry : new String[]{"帖子", "评论", "赞过", "收藏", "浏览历史", "设置"}) {
            assertTrue(entry + " in " + texts, texts.contains(entry));
        }
        // 小橘子 follows two members and has one fan in the server's follow table
        assertEquals("2", ((TextView) main.findViewById(R.id.new_header_attend_count)).getText().toString());
        // The counts are compared as the displayed strings, so "1" fails if the view shows any
        // other formatting.
        assertEquals("1", ((TextView) main.findViewById(R.id.new_header_fans_count)).getText().toString());
    }

    @Test
    public void nightSwitchChangesColours() throws Exception {
        // The day value is read before switching, so it can be compared both in night mode and
        // after switching back.
        int dayText = SkinManager.getInstance().getColor(R.color.CT_1);
        main.findViewById(R.id.my_tab_night_model).performClick();
        SocialTests.settle(300);
        // Clicking the switch again in finally runs even when a night assertion fails, so the test
        // still tries to leave the skin in day mode.
        try {
            assertTrue(ThemeManager.getInstance().isNightMode());
            assertNotEquals(dayText, SkinManager.getInstance().getColor(R.color.CT_1));
            // The banner's foreground must be a ColorDrawable, or the cast throws and the test
            // fails.
            ColorDrawable cover = (ColorDrawable) main.findViewById(R.id.my_tab_banner_view).getForeground();
            assertEquals(main.getResources().getColor(R.color.layer_cover_skin_model_night), cover.getColor());
        } finally {
            main.findViewById(R.id.my_tab_night_model).performClick();
            SocialTests.settle(300);
        }
        assertFalse(ThemeManager.getInstance().isNightMode());
        assertEquals(dayText, SkinManager.getInstance().getColor(R.color.CT_1));
    }
}
