/*
 * Builds request bodies for the post feeds: recommended and partition tabs, the user's own posts,
 * another member's posts and liked posts, topic posts, favorites and followed posts. Each fetch
 * method fills a fresh JSONObject with paging keys and a "c_types" array, then passes it to a
 * PostListService proxy that returns an Observable of the parsed list. The recommended feed's type
 * array depends on youth protection and on the tab. The profile, topic, favorite and follow feeds
 * start from the shared cTypes list, and some of them append 102.
 */
package cn.galbelor.zuiyouLite.api.post;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.member.MemberLikedJson;
import cn.galbelor.zuiyouLite.json.partition.PartitionRecommendJson;
import cn.galbelor.zuiyouLite.json.post.FollowPostListJson;
import cn.galbelor.zuiyouLite.json.post.PostListJson;
import cn.galbelor.zuiyouLite.json.post.RecommendPostListJson;
import cn.galbelor.zuiyouLite.json.post.TopicPostListJson;
import cn.galbelor.zuiyouLite.ui.setting.protect.YouthProtectionHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevio.advertisement.AdVersionInfo;

import rx.Observable;

public class PostListApi {

    /**
     * Base content types for the profile, topic, favorite and follow feeds. It is only read
     * through toJsonArray, so appending to the returned copy never changes it.
     */
    private static final int[] cTypes = new int[]{1, 2, 101, 103, 104};
    private PostListService postListService = RetrofitClient.getInstance().create(PostListService.class);

    public PostListApi() {
    }

    /**
     * Boxes each int into a new JSONArray. A null or empty argument gives an empty array, not
     * null, and every call returns a separate array that callers may extend.
     */
    private JSONArray toJsonArray(int... arr) {
        JSONArray array = new JSONArray();
        if (arr == null || arr.length == 0) return array;
        for (int i : arr) {
            array.add(Integer.valueOf(i));
        }
        return array;
    }

    /**
     * 获取推荐列表
     */
    public Observable<RecommendPostListJson> fetchRecommend(String tabId, int backup, String offset, String next_cb) {
        // The protection flag is read once per request, so the extra types and the "mode" key
        // below both follow the same value.
        boolean isYouthModeEnabled = YouthProtectionHelper.isProtectionEnabled();
        JSONObject object = new JSONObject();
        object.put("filter", tabId);
        object.put("auto", Integer.valueOf(backup));
        object.put("tab", offset);
        object.put("direction", next_cb);
        JSONArray array = new JSONArray();
        array.add(Integer.valueOf(1));
        array.add(Integer.valueOf(2));
        array.add(Integer.valueOf(101));
        array.add(Integer.valueOf(102));
        array.add(Integer.valueOf(103));
        array.add(Integer.valueOf(104));
        // 青少年模式不加
        if (!isYouthModeEnabled) {
            array.add(Integer.valueOf(20));
            array.add(Integer.valueOf(21));
            array.add(Integer.valueOf(22));
            array.add(Integer.valueOf(23));
        }
        // tabId must be non-null because equals is called on it. "all" gets the ad keys plus the
        // full array, "voice" gets the one-entry array [102] and drops the list built above, and
        // any other tab gets the full array. For example, with protection on, a "hot" tab sends
        // [1, 2, 101, 102, 103, 104] and mode "youth".
        if (tabId.equals("all")) {
            object.put("sdk_ver", AdVersionInfo.getVersionJson());
            object.put("ad_wakeup", AdVersionInfo.nextSequence());
            object.put("c_types", array);
        } else if (tabId.equals("voice")) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(Integer.valueOf(102));
            object.put("c_types", jsonArray);
        } else {
            object.put("c_types", array);
        }
        object.put("audio", 1);
        // Only protected requests carry "mode"; otherwise the key is absent rather than set to
        // some other value.
        if (isYouthModeEnabled) {
            object.put("mode", "youth");
        }
        return postListService.loadRecommend(object);
    }

    public Observable<PartitionRecommendJson> fetchPartitionRecommend(String filter, int tabId, String offset, String next_cb, int auto) {
        JSONObject object = new JSONObject();
        object.put("filter", filter);
        object.put("auto", Integer.valueOf(tabId));
        object.put("tab", offset);
        object.put("direction", next_cb);
        JSONArray array = new JSONArray();
        array.add(Integer.valueOf(1));
        array.add(Integer.valueOf(2));
        array.add(Integer.valueOf(101));
        array.add(Integer.valueOf(102));
        array.add(Integer.valueOf(103));
        array.add(Integer.valueOf(104));
        // Unlike fetchRecommend, this type list is fixed and does not depend on youth protection.
        object.put("c_types", array);
        object.put("sub_category_on", auto);
        return postListService.loadPartitionRecommend(object);
    }

    public Observable<RecommendPostListJson> fetchFeedRecommend(String filter, String next_cb, String ids) {
        JSONObject object = new JSONObject();
        object.put("filter", filter);
        object.put("auto", Integer.valueOf(0));
        object.put("direction", ids);
        JSONArray array = new JSONArray();
        array.add(Integer.valueOf(1));
        array.add(Integer.valueOf(2));
        array.add(Integer.valueOf(101));
        array.add(Integer.valueOf(102));
        array.add(Integer.valueOf(103));
        array.add(Integer.valueOf(104));
        // Same six types as fetchPartitionRecommend. It goes to the same loadRecommend endpoint as
        // fetchRecommend but carries no ad, audio or mode keys.
        object.put("c_types", array);
        object.put("feed_stream_id", next_cb);
        return postListService.loadRecommend(object);
    }

    public Observable<PostListJson> fetchMyPosts(long lastTime) {
        JSONObject object = new JSONObject();
        object.put("t", lastTime);
        JSONArray ja = toJsonArray(cTypes);
        // The 102 lands at the end of the copy, giving [1, 2, 101, 103, 104, 102], while
        // fetchUserPosts sends only the first five.
        ja.add(Integer.valueOf(102));
        object.put("c_types", ja);
        return postListService.loadMyPost(object);
    }

    public Observable<PostListJson> fetchUserPosts(long mid, long lastTime) {
        JSONObject object = new JSONObject();
        object.put("mid", mid);
        object.put("t", lastTime);
        object.put("c_types", toJsonArray(cTypes));
        return postListService.loadUserPost(object);
    }

    public Observable<MemberLikedJson> fetchMemberLikedPosts(long mid, String next_cb) {
        JSONObject object = new JSONObject();
        object.put("mid", mid);
        object.put("next_cb", next_cb);
        JSONArray ja = toJsonArray(cTypes);
        // Liked posts, like the user's own posts and the follow feed, add 102 on top of cTypes.
        ja.add(Integer.valueOf(102));
        object.put("c_types", ja);
        return postListService.loadMemberLikedPost(object);
    }

    public Observable<TopicPostListJson> fetchTopicPosts(long topicId, String offsetS, String sort) {
        JSONObject object = new JSONObject();
        object.put("tid", topicId);
        object.put("next_cb", offsetS);
        object.put("sort", sort);
        object.put("c_types", toJsonArray(cTypes));
        return postListService.loadTopicPostList(object);
    }

    public Observable<PostListJson> fetchCollections(long offset, long mid) {
        JSONObject object = new JSONObject();
        object.put("offset", offset);
        object.put("mid", mid);
        object.put("c_types", toJsonArray(cTypes));
        return postListService.loadCollection(object);
    }

    public Observable<FollowPostListJson> fetchFollowPosts(String offset) {
        JSONObject object = new JSONObject();
        object.put("offset", offset);
        JSONArray array = toJsonArray(cTypes);
        array.add(Integer.valueOf(102));
        object.put("c_types", array);
        return postListService.loadFollowPostList(object);
    }
}
