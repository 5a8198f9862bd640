/*
 * Retrofit declaration of the four list endpoints. Follow lists use the "atts" paths and fan lists
 * the "fans" paths. The "my" calls carry no mid, while the "user" calls take mid from the body.
 */
package cn.galbelor.zuiyouLite.api.member;

import cn.galbelor.zuiyouLite.json.member.MemberListJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface MemberListService {

    @POST(value = "/attention/my_atts")
    Observable<MemberListJson> loadMyFollow(@Body JSONObject paramsJson);

    @POST(value = "/attention/my_fans")
    Observable<MemberListJson> loadMyFans(@Body JSONObject paramsJson);

    @POST(value = "/attention/user_atts")
    Observable<MemberListJson> loadUserFollow(@Body JSONObject paramsJson);

    @POST(value = "/attention/user_fans")
    Observable<MemberListJson> loadUserFans(@Body JSONObject paramsJson);
}
