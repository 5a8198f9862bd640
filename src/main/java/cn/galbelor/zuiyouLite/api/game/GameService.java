/*
 * Declares one POST call that sends a JSON body and returns the reply as a raw fastjson object.
 */
package cn.galbelor.zuiyouLite.api.game;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface GameService {

    @POST(value = "oauth/gencode")
    Observable<JSONObject> getCode(@Body JSONObject paramsJson);

}
