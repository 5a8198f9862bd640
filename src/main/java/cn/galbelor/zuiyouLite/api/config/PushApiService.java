package cn.galbelor.zuiyouLite.api.config;

import cn.galbelor.zuiyouLite.json.EmptyJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface PushApiService {
    //绑定推送 clientid
    @POST("/push/bind_clientid")
    Observable<EmptyJson> bindClientId(@Body JSONObject paramsJson);

    //解绑推送 clientid
    @POST("/push/unbind_clientid")
    Observable<EmptyJson> unbindClientId(@Body JSONObject paramsJson);

    /**
     * Posted to the receipt URL that came with the push.
     */
    @POST
    Observable<Object> clickedCallback(@Url String url, @Body JSONObject extra);
}
