/*
 * Declares the Retrofit endpoints for post lists. Each method posts its JSONObject as the body to
 * its path and emits the response decoded into the declared JSON type. The leading slash makes
 * each path start at the host root of the client's base URL.
 */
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

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface PostListService {

    /**
     * 推荐用接口
     */
    @POST(value = "/index/recommend")
    Observable<RecommendPostListJson> loadRecommend(@Body JSONObject obj);

    /**
     * Shares "/index/recommend" with loadRecommend. Only the declared return type decides whether
     * the reply is decoded as PartitionRecommendJson or RecommendPostListJson, so a caller must
     * pick the method that matches the body it sends.
     */
    @POST(value = "/index/recommend")
    Observable<PartitionRecommendJson> loadPartitionRecommend(@Body JSONObject obj);

    @POST(value = "/user/posts")
    Observable<PostListJson> loadUserPost(@Body JSONObject obj);

    @POST(value = "/user/likes")
    Observable<MemberLikedJson> loadMemberLikedPost(@Body JSONObject obj);

    @POST(value = "/my/posts")
    Observable<PostListJson> loadMyPost(@Body JSONObject obj);

    @POST(value = "/topic/posts_list")
    Observable<TopicPostListJson> loadTopicPostList(@Body JSONObject obj);

    @POST(value = "/attention/follow_list")
    Observable<FollowPostListJson> loadFollowPostList(@Body JSONObject obj);

    @POST(value = "/my/likedposts")
    Observable<LikedListJson> loadLikedPost(@Body JSONObject obj);

    @POST(value = "/favorites/post/list")
    Observable<PostListJson> loadCollection(@Body JSONObject obj);

    @POST(value = "/push/local_push_new_user")
    Observable<LocalPushPostJson> loadLocalPushNewUser(@Body JSONObject obj);
}
