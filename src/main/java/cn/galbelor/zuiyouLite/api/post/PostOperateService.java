/*
 * Declares the Retrofit endpoints for post and topic actions. Each method posts its JSONObject
 * argument as the body to the annotated path and emits the reply decoded into the declared type.
 * Most actions decode to EmptyJson; likes and dislikes return LikePostJson, votes PostVoteJson,
 * and disgust reports TopicReportTediumJson.
 */
package cn.galbelor.zuiyouLite.api.post;

import cn.galbelor.zuiyouLite.json.EmptyJson;
import cn.galbelor.zuiyouLite.json.post.LikePostJson;
import cn.galbelor.zuiyouLite.json.post.PostVoteJson;
import cn.galbelor.zuiyouLite.json.topic.TopicReportTediumJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface PostOperateService {

    @POST(value = "/post/delete")
    Observable<EmptyJson> deletePost(@Body JSONObject obj);

    @POST(value = "/favorites/post/add")
    Observable<EmptyJson> collectPost(@Body JSONObject obj);

    @POST(value = "/favorites/post/remove")
    Observable<EmptyJson> cancelCollectPost(@Body JSONObject obj);

    @POST(value = "/report")
    Observable<EmptyJson> reportPost(@Body JSONObject obj);

    @POST(value = "/recommend/block_topic")
    Observable<EmptyJson> blockTopic(@Body JSONObject obj);

    @POST(value = "/recommend/cancel_topicblock")
    Observable<EmptyJson> cancelBlockTopic(@Body JSONObject obj);

    /**
     * Receives the body built by PostOperateApi.reportTedium, which includes the reasons list and
     * the "is_new" flag.
     */
    @POST(value = "/post/disgust")
    Observable<TopicReportTediumJson> reportTedium(@Body JSONObject obj);

    @POST(value = "/post/like")
    Observable<LikePostJson> likePost(@Body JSONObject obj);

    @POST(value = "/post/dislike")
    Observable<LikePostJson> dislikePost(@Body JSONObject obj);

    @POST(value = "/post/cancel_like")
    Observable<EmptyJson> cancelLike(@Body JSONObject obj);

    @POST(value = "/post/cancel_dislike")
    Observable<EmptyJson> cancelDislike(@Body JSONObject obj);

    @POST(value = "/post/vote")
    Observable<PostVoteJson> vote(@Body JSONObject obj);

    /**
     * These two target topic paths rather than post paths and accept whatever JSONObject body the
     * caller builds.
     */
    @POST(value = "/topic/delete_post_in_topic")
    Observable<EmptyJson> removePost(@Body JSONObject obj);

    @POST(value = "/topic/black_user")
    Observable<EmptyJson> limitUser(@Body JSONObject obj);
}
