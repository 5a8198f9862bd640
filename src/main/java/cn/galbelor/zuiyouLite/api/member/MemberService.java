package cn.galbelor.zuiyouLite.api.member;

import cn.galbelor.zuiyouLite.json.member.MemberDetailJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.a_2;
import retrofit2.a.o;

import rx.d_2;

public interface MemberService {
    /**
     * MemberDetailApi sends "mid" and a fixed "c_types" array.
     */
    @o(a = "/user/profile")
    d_2<MemberDetailJson> loadDetail(@a_2 JSONObject paramsJson);
}
