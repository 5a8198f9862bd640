/*
 * Opens the category screen through ActivityCategoryDetail.start from a bare host activity, then
 * builds that screen from the intent start fired. After the server answers, the test checks that
 * the screen shows the title passed to start and that one post text appears inside its recycler.
 */
package cn.galbelor.zuiyouLite.ui.recommend.partition;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job "open a category stream": the stream's title and its posts from the server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCategoryDetailTest {

    /**
     * Runs once for the class, so the server is up before any screen sends a request.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @Test
    public void categoryStreamShowsItsPosts() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SocialTests.settle(1000);
        ActivityCategoryDetail.start(home, "txt", "101", "段子精选");
        // The intent is taken from the host's shadow, so the category screen gets exactly the
        // extras that start put into it.
        ActivityCategoryDetail category = Robolectric.buildActivity(ActivityCategoryDetail.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        SocialTests.settle(2000);
        List<String> texts = SocialTests.texts(category);
        assertTrue(texts.toString(), texts.contains("段子精选"));
        // The post text is searched only among the recycler's views, so a match in the title bar
        // does not count.
        assertTrue(texts.toString(), SocialTests.shows(SocialTests.texts(category.findViewById(R.id.category_recycler)), "今天去面试"));
    }
}
