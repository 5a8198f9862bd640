package cn.galbelor.zuiyouLite.api.post;

import cn.galbelor.zuiyouLite.json.EmptyJson;
import cn.galbelor.zuiyouLite.json.post.LikePostJson;
import cn.galbelor.zuiyouLite.json.post.PostVoteJson;
import cn.galbelor.zuiyouLite.json.topic.TopicReportTediumJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.a_2;
import retrofit2.a.o;

import rx.d_2;

public interface PostOperateService {

    @o(a = "/post/delete")
    d_2<EmptyJson> deletePost(@a_2 JSONObject obj);

    @o(a = "/favorites/post/add")
    d_2<EmptyJson> collectPost(@a_2 JSONObject obj);

    @o(a = "/favorites/post/remove")
    d_2<EmptyJson> cancelCollectPost(@a_2 JSONObject obj);

    @o(a = "/report")
    d_2<EmptyJson> reportPost(@a_2 JSONObject obj);

    @o(a = "/recommend/block_topic")
    d_2<EmptyJson> blockTopic(@a_2 JSONObject obj);

    @o(a = "/recommend/cancel_topicblock")
    d_2<EmptyJson> cancelBlockTopic(@a_2 JSONObject obj);

    @o(a = "/post/disgust")
    d_2<TopicReportTediumJson> reportTedium(@a_2 JSONObject obj);

    /**
     * Like and dislike return a LikePostJson. Their cancel calls below return EmptyJson, so
     * callers get no updated state back from a cancel.
     */
    @o(a = "/post/like")
    d_2<LikePostJson> likePost(@a_2 JSONObject obj);

    @o(a = "/post/dislike")
    d_2<LikePostJson> dislikePost(@a_2 JSONObject obj);

    @o(a = "/post/cancel_like")
    d_2<EmptyJson> cancelLike(@a_2 JSONObject obj);

    @o(a = "/post/cancel_dislike")
    d_2<EmptyJson> cancelDislike(@a_2 JSONObject obj);

    @o(a = "/post/vote")
    d_2<PostVoteJson> vote(@a_2 JSONObject obj);

    @o(a = "/topic/delete_post_in_topic")
    d_2<EmptyJson> removePost(@a_2 JSONObject obj);

    @o(a = "/topic/black_user")
    d_2<EmptyJson> limitUser(@a_2 JSONObject obj);
}
