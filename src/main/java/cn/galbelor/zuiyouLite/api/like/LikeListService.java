package cn.galbelor.zuiyouLite.api.like;

import cn.galbelor.zuiyouLite.json.like.LikeCountJson;
import cn.galbelor.zuiyouLite.json.like.LikeJson;
import cn.galbelor.zuiyouLite.json.like.LikeListJson;
import cn.galbelor.zuiyouLite.json.like.PostLikeJson;
import cn.galbelor.zuiyouLite.json.like.ReviewLikeJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.a_2;
import retrofit2.a.o;

import rx.d_2;

/**
 * LikeDetailApi calls postLikeList and reviewLikeList with a string "offset"; the other calls take
 * their bodies from elsewhere.
 */
public interface LikeListService {
    @o(a = "/my/likened_detail")
    d_2<LikeListJson> loadLikeList(@a_2 JSONObject paramsJson);

    @o(a = "/user/get_like_msgs")
    d_2<LikeJson> likeMsgList(@a_2 JSONObject paramsJson);

    /**
     * This is the only call here with no request body.
     */
    @o(a = "/user/get_like_msg_count")
    d_2<LikeCountJson> likeMsgCount();

    @o(a = "/post/get_like_detail")
    d_2<PostLikeJson> postLikeList(@a_2 JSONObject paramsJson);

    @o(a = "/review/get_like_detail")
    d_2<ReviewLikeJson> reviewLikeList(@a_2 JSONObject paramsJson);
}
