package cn.galbelor.zuiyouLite.api.post;

import cn.galbelor.zuiyouLite.json.comment.HotReviewsJson;
import cn.galbelor.zuiyouLite.json.post.PostDetailJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.a_2;
import retrofit2.a.o;

import rx.d_2;

/**
 * Every request in this interface sends a single JSONObject as its body, so the endpoint's fields
 * are set by the Api class that builds that object.
 */
public interface PostDetailService {

    @o(a = "/post/detail")
    d_2<PostDetailJson> postDetail(@a_2 JSONObject object);

    @o(a = "/review/hot_reviews")
    d_2<HotReviewsJson> appendComment(@a_2 JSONObject object);

    /**
     * PostDetailApi.fetchReviewPage uses this path, not /review/hot_reviews, even though both
     * return HotReviewsJson.
     */
    @o(a = "/review/reviews")
    d_2<HotReviewsJson> appendReview(@a_2 JSONObject object);
}
