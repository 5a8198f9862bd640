package cn.galbelor.zuiyouLite.api.member;

import cn.galbelor.zuiyouLite.json.member.MemberListJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.a_2;
import retrofit2.a.o;

import rx.d_2;

/**
 * The "my" calls take only "offset"; the "user" calls also take the member id as "mid", as
 * MemberListApi builds them.
 */
public interface MemberListService {

    @o(a = "/attention/my_atts")
    d_2<MemberListJson> loadMyFollow(@a_2 JSONObject paramsJson);

    @o(a = "/attention/my_fans")
    d_2<MemberListJson> loadMyFans(@a_2 JSONObject paramsJson);

    @o(a = "/attention/user_atts")
    d_2<MemberListJson> loadUserFollow(@a_2 JSONObject paramsJson);

    @o(a = "/attention/user_fans")
    d_2<MemberListJson> loadUserFans(@a_2 JSONObject paramsJson);
}
