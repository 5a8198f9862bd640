/*
 * Declares the Retrofit endpoints for post detail and review lists. Each method posts its
 * JSONObject argument as the request body to the annotated path and emits the decoded response.
 */
package cn.galbelor.zuiyouLite.api.post;

import cn.galbelor.zuiyouLite.json.comment.HotReviewsJson;
import cn.galbelor.zuiyouLite.json.post.PostDetailJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface PostDetailService {

    @POST(value = "/post/detail")
    Observable<PostDetailJson> postDetail(@Body JSONObject object);

    @POST(value = "/review/hot_reviews")
    Observable<HotReviewsJson> appendComment(@Body JSONObject object);

    @POST(value = "/review/reviews")
    Observable<HotReviewsJson> appendReview(@Body JSONObject object);
}
