/*
 * Maps comment listing and posting to POST endpoints. Each takes a JSONObject body from CommentApi
 * and returns its parsed model.
 */
package cn.galbelor.zuiyouLite.api.comment;

import cn.galbelor.zuiyouLite.json.comment.CommentDetailJson;
import cn.galbelor.zuiyouLite.json.comment.CommentListJson;
import cn.galbelor.zuiyouLite.json.comment.PublishCommentJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface CommentService {

    @POST("/user/reviews")
    Observable<CommentListJson> memberComments(@Body JSONObject params);

    @POST("/review/sub_reviews")
    Observable<CommentDetailJson> loadCommentDetail(@Body JSONObject params);

    /**
     * Late comments go to query_reviews but share the CommentDetailJson model with the sub_reviews
     * thread endpoint, so both are read into the same type.
     */
    @POST("/review/query_reviews")
    Observable<CommentDetailJson> notifyCommentList(@Body JSONObject params);

    @POST("/review/post_review")
    Observable<PublishCommentJson> publishComment(@Body JSONObject params);

    @POST("/review/reply_review")
    Observable<PublishCommentJson> replyComment(@Body JSONObject params);

}
