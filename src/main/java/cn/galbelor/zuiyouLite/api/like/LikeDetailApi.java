/*
 * Fetches the like lists for posts and for reviews through LikeListService. Each method wraps only
 * the offset in a JSON body and returns the service's Observable unchanged, with no scheduler set.
 */
package cn.galbelor.zuiyouLite.api.like;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.like.PostLikeJson;
import cn.galbelor.zuiyouLite.json.like.ReviewLikeJson;

import com.alibaba.fastjson.JSONObject;

import rx.Observable;

public class LikeDetailApi {
    private LikeListService likeListService;

    public LikeDetailApi() {
        likeListService = RetrofitClient.getInstance().create(LikeListService.class);
    }

    /**
     * The offset goes into the body as a JSON string, not a number, unlike the long offsets in the
     * member and alert APIs.
     */
    public Observable<PostLikeJson> postLikeList(String offset) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("offset", offset);
        return likeListService.postLikeList(paramsJson);
    }

    public Observable<ReviewLikeJson> reviewLikeList(String offset) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("offset", offset);
        return likeListService.reviewLikeList(paramsJson);
    }

}
