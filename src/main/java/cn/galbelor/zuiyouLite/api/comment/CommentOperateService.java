/*
 * Maps the comment like, dislike, cancel and delete actions to POST endpoints under /review. Each
 * takes the JSON body built by CommentOperateApi.
 */
package cn.galbelor.zuiyouLite.api.comment;

import cn.galbelor.zuiyouLite.json.EmptyJson;
import cn.galbelor.zuiyouLite.json.comment.LikeCommentJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface CommentOperateService {
    @POST("/review/like")
    Observable<LikeCommentJson> likeComment(@Body JSONObject params);

    @POST("/review/dislike")
    Observable<LikeCommentJson> dislikeComment(@Body JSONObject params);

    /**
     * The cancel and delete endpoints are read into EmptyJson rather than LikeCommentJson.
     */
    @POST("/review/cancel_like")
    Observable<EmptyJson> cancelLike(@Body JSONObject params);

    @POST("/review/cancel_dislike")
    Observable<EmptyJson> cancelDislike(@Body JSONObject params);

    @POST("/review/del_review")
    Observable<EmptyJson> deleteComment(@Body JSONObject params);
}
