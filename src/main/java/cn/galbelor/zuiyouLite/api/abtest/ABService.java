package cn.galbelor.zuiyouLite.api.abtest;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.o;

import rx.d_2;

/**
 * Fetches the experiment config; ABTestConfig turns the response into stored experiments.
 */
public interface ABService {

    @o(a = "/config/abtest")
    d_2<JSONObject> getConfig();
}
