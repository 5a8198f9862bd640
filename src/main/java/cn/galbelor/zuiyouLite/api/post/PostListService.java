package cn.galbelor.zuiyouLite.api.post;

import cn.galbelor.zuiyouLite.json.member.MemberLikedJson;
import cn.galbelor.zuiyouLite.json.partition.PartitionRecommendJson;
import cn.galbelor.zuiyouLite.json.post.FollowPostListJson;
import cn.galbelor.zuiyouLite.json.post.LikedListJson;
import cn.galbelor.zuiyouLite.json.post.LocalPushPostJson;
import cn.galbelor.zuiyouLite.json.post.PostListJson;
import cn.galbelor.zuiyouLite.json.post.RecommendPostListJson;
import cn.galbelor.zuiyouLite.json.post.TopicPostListJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.a_2;
import retrofit2.a.o;

import rx.d_2;

public interface PostListService {

    /**
     * 推荐用接口
     */
    @o(a = "/index/recommend")
    d_2<RecommendPostListJson> loadRecommend(@a_2 JSONObject obj);

    /**
     * This shares its path with loadRecommend. The two differ only in the response type they parse
     * and in the body fields that fetchPartitionRecommend sends.
     */
    @o(a = "/index/recommend")
    d_2<PartitionRecommendJson> loadPartitionRecommend(@a_2 JSONObject obj);

    @o(a = "/user/posts")
    d_2<PostListJson> loadUserPost(@a_2 JSONObject obj);

    @o(a = "/user/likes")
    d_2<MemberLikedJson> loadMemberLikedPost(@a_2 JSONObject obj);

    /**
     * Takes no member id, unlike /user/posts. The body carries only "t" and "c_types".
     */
    @o(a = "/my/posts")
    d_2<PostListJson> loadMyPost(@a_2 JSONObject obj);

    @o(a = "/topic/posts_list")
    d_2<TopicPostListJson> loadTopicPostList(@a_2 JSONObject obj);

    @o(a = "/attention/follow_list")
    d_2<FollowPostListJson> loadFollowPostList(@a_2 JSONObject obj);

    @o(a = "/my/likedposts")
    d_2<LikedListJson> loadLikedPost(@a_2 JSONObject obj);

    @o(a = "/favorites/post/list")
    d_2<PostListJson> loadCollection(@a_2 JSONObject obj);

    @o(a = "/push/local_push_new_user")
    d_2<LocalPushPostJson> loadLocalPushNewUser(@a_2 JSONObject obj);
}
