/*
 * Declares the profile POST that MemberDetailApi calls, with the reply parsed as MemberDetailJson.
 */
package cn.galbelor.zuiyouLite.api.member;

import cn.galbelor.zuiyouLite.json.member.MemberDetailJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface MemberService {
    @POST(value = "/user/profile")
    Observable<MemberDetailJson> loadDetail(@Body JSONObject paramsJson);
}
