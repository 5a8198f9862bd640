package cn.galbelor.zuiyouLite.ui.recommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.RealTabHost;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.json.account.UserAccountBasicJson;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;
import cn.galbelor.zuiyouLite.ui.postlist.PostListAdapter;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job "like / unlike a post" in the recommended feed (a signed-in member; guests are sent to log in first). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.Host.class, RealTabHost.Spec.class})
public class FragmentRecommendTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SocialTests.startServer(); // the port the app's singletons already use, if any
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    @Test
    public void likeThenUnlikeAPost() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountManager.getInstance().loginWithPassword("13800000001", "86", "orange123", new AccountManager.AuthCallback() {
            @Override
            public void onSuccess(UserAccountBasicJson authInfo) {
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        });
        settle();
        RecyclerView list = main.findViewById(R.id.recommend_post_list);
        long postId = ((PostListAdapter) list.getAdapter()).getItem(0).getId();
        Store.Post post = server.store().posts.get(postId);
        int likesBefore = post.likes.size();
        View row = list.getLayoutManager().findViewByPosition(0);

        row.findViewById(R.id.operate_up_click).performClick();
        settle();
        assertEquals(likesBefore + 1, post.likes.size());
        assertEquals(Integer.valueOf(1), post.likes.get(1001L));

        row.findViewById(R.id.operate_up_click).performClick();
        settle();
        assertEquals(likesBefore, post.likes.size());
    }
}
