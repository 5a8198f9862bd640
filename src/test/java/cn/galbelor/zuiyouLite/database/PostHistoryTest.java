package cn.galbelor.zuiyouLite.database;

import cn.galbelor.zuiyouLite.data.post.PostDataBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Browse history: the latest viewed post comes first, a post viewed again moves to the front
 * instead of standing twice, and the JSON list comes in pages of 20.
 */
@RunWith(RobolectricTestRunner.class)
public class PostHistoryTest {

    @Before
    public void openFreshDatabase() {
        // the holder is static; this test's app has its own data dir
        ZYDatabase.close();
    }

    private static PostDataBean post(long id) {
        PostDataBean post = new PostDataBean();
        post.postId = id;
        post.content = "post " + id;
        return post;
    }

    private static void saveAndWait(PostDataBean post, int expectedRows) throws InterruptedException {
        Thread.sleep(2);
        PostHistory.asyncSavePost(post);
        long end = System.currentTimeMillis() + 5000;
        while (PostHistory.getHistoryHolderList().size() < expectedRows && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    @Test
    public void newestFirstAndPaged() throws Exception {
        for (int i = 1; i <= 25; i++) {
            saveAndWait(post(i), i);
        }
        // viewing post 3 again moves it to the front; no second row
        saveAndWait(post(3), 25);
        long end = System.currentTimeMillis() + 5000;
        while (!PostHistory.getHistoryHolderList().get(0).postJson.contains("post 3") && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }

        List<PostHistory.HistoryHolder> all = PostHistory.getHistoryHolderList();
        assertEquals(25, all.size());
        assertEquals(3, PostDataBean.getPostDataBeanFromJson(all.get(0).postJson).postId);
        assertEquals(25, PostDataBean.getPostDataBeanFromJson(all.get(1).postJson).postId);
        for (int i = 1; i < all.size(); i++) {
            assertEquals(true, all.get(i - 1).updateTime >= all.get(i).updateTime);
        }

        List<String> page0 = PostHistory.getHistoryJsonList(0);
        List<String> page1 = PostHistory.getHistoryJsonList(1);
        assertEquals(20, page0.size());
        assertEquals(5, page1.size());
        assertEquals(1, PostDataBean.getPostDataBeanFromJson(page1.get(4)).postId);
    }
}
