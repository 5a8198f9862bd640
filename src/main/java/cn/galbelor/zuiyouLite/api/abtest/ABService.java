/*
 * Declares the Retrofit POST call that returns the A/B test configuration as JSON.
 */
package cn.galbelor.zuiyouLite.api.abtest;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.POST;

import rx.Observable;

public interface ABService {

    @POST(value = "/config/abtest")
    Observable<JSONObject> getConfig();
}
