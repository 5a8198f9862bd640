/*
 * Checks PostListAdapter's list rules directly on a bare activity, with no server. Pages given to
 * setItems and appendItems keep only one row for each post id. blockTopic removes every row of a
 * topic and removePost removes a single row. updateLike rewrites the matching post's like state
 * and counts, while a call that names a comment leaves the post untouched. Posts are built by
 * post() with only an id and a topic id.
 */
package cn.galbelor.zuiyouLite.ui.postlist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list rules the feeds rest on: no post twice, blocked topics leave, likes from elsewhere land on the row. */
@RunWith(RobolectricTestRunner.class)
public class PostListAdapterTest {

    /**
     * Builds the smallest post the rules need: a post id and a topic carrying an id.
     */
    private static PostDataBean post(long id, long topicId) {
        PostDataBean post = new PostDataBean();
        post.postId = id;
        post.topic = new TopicInfoBean();
        post.topic.topicID = topicId;
        return post;
    }

    /**
     * Copies the items into a growable ArrayList instead of handing over the fixed-size
     * Arrays.asList view.
     */
    private static List<PostItem> list(PostItem... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void pagesKeepEachPostOnceAndBlockedTopicsLeave() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PostListAdapter adapter = new PostListAdapter(activity);
        // Ids 1, 2, 1 come down to two rows, because the second post 1 is dropped.
        adapter.setItems(list(post(1, 10), post(2, 20), post(1, 10)), true);
        assertEquals(2, adapter.getItemCount());

        // Post 2 is already present, so only 3 and 4 are added, giving rows 1, 2, 3, 4, with post
        // 3 at index 2.
        adapter.appendItems(list(post(2, 20), post(3, 10), post(4, 30)));
        assertEquals(4, adapter.getItemCount());
        assertEquals(3, adapter.getItem(2).getId());

        // Topic 10 holds posts 1 and 3, so posts 2 and 4 remain and post 2 moves to the front.
        adapter.blockTopic(10);
        assertEquals(2, adapter.getItemCount());
        assertEquals(2, adapter.getItem(0).getId());

        adapter.removePost(4);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void likeFromAnotherPageUpdatesTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PostListAdapter adapter = new PostListAdapter(activity);
        adapter.setItems(list(post(1, 10), post(2, 10)), true);

        // With these arguments, post 2 is expected to end up disliked (-1) with 5 ups and 3 downs.
        adapter.updateLike(2, 0, 0, 5, 1, 3, true);
        PostDataBean disliked = (PostDataBean) adapter.getItem(1);
        assertEquals(-1, disliked.isLiked);
        assertEquals(5, disliked.upCount);
        assertEquals(3, disliked.downCount);

        adapter.updateLike(1, 77, 1, 9, 0, 0, true); // about a comment: the post stays as it was
        assertEquals(0, ((PostDataBean) adapter.getItem(0)).upCount);
    }
}
