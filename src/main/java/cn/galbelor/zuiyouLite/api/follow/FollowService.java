/*
 * Retrofit declaration of the two POST calls that FollowApi uses. Each sends the caller's JSON
 * object as the body and parses the reply as FollowStatusJson.
 */
package cn.galbelor.zuiyouLite.api.follow;

import cn.galbelor.zuiyouLite.json.member.FollowStatusJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface FollowService {
    //关注用户
    @POST(value = "/attention/add")
    Observable<FollowStatusJson> follow(@Body JSONObject paramsJson);

    //取消关注
    @POST(value = "/attention/cancel")
    Observable<FollowStatusJson> cancelFollow(@Body JSONObject paramsJson);

}
