/*
 * Retrofit declaration of the like-related POST endpoints, each with its own reply model.
 * LikeDetailApi calls the post and review detail methods.
 */
package cn.galbelor.zuiyouLite.api.like;

import cn.galbelor.zuiyouLite.json.like.LikeCountJson;
import cn.galbelor.zuiyouLite.json.like.LikeJson;
import cn.galbelor.zuiyouLite.json.like.LikeListJson;
import cn.galbelor.zuiyouLite.json.like.PostLikeJson;
import cn.galbelor.zuiyouLite.json.like.ReviewLikeJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface LikeListService {
    @POST(value = "/my/likened_detail")
    Observable<LikeListJson> loadLikeList(@Body JSONObject paramsJson);

    @POST(value = "/user/get_like_msgs")
    Observable<LikeJson> likeMsgList(@Body JSONObject paramsJson);

    /**
     * This method has no parameters, so Retrofit sends the POST with an empty body.
     */
    @POST(value = "/user/get_like_msg_count")
    Observable<LikeCountJson> likeMsgCount();

    /**
     * The request body has the same shape as the one for reviewLikeList; only the path prefix
     * differs.
     */
    @POST(value = "/post/get_like_detail")
    Observable<PostLikeJson> postLikeList(@Body JSONObject paramsJson);

    @POST(value = "/review/get_like_detail")
    Observable<ReviewLikeJson> reviewLikeList(@Body JSONObject paramsJson);
}
