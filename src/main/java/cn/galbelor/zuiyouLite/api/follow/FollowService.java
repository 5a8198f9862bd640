package cn.galbelor.zuiyouLite.api.follow;

import cn.galbelor.zuiyouLite.json.member.FollowStatusJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.a_2;
import retrofit2.a.o;

import rx.d_2;

/**
 * Request bodies are plain JSON objects; FollowApi builds them with "uid", plus "from" when
 * following.
 */
public interface FollowService {
    //关注用户
    @o(a = "/attention/add")
    d_2<FollowStatusJson> follow(@a_2 JSONObject paramsJson);

    //取消关注
    @o(a = "/attention/cancel")
    d_2<FollowStatusJson> cancelFollow(@a_2 JSONObject paramsJson);

}
