package cn.galbelor.zuiyouLite.ui.login;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Binding a phone to the account and setting its password, both with an SMS code the server
 * issued: {phone, code, region_code[, pw]} gives {} (bind: the member info as {member_info}).
 */
public interface PhoneService {
    @POST(value = "/account/bind_phone")
    Observable<JSONObject> bindPhone(@Body JSONObject param);

    @POST(value = "/account/set_password")
    Observable<JSONObject> setPassword(@Body JSONObject param);
}
