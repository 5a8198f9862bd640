/*
 * Retrofit declaration of the alert endpoints that AlertApi uses. Both POST a JSON body built by
 * the caller and return either a page of alerts or the counts.
 */
package cn.galbelor.zuiyouLite.api.like;

import cn.galbelor.zuiyouLite.json.like.AlertCountJson;
import cn.galbelor.zuiyouLite.json.like.AlertListJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface AlertListService {
    @POST(value = "/user/get_alert_msgs")
    Observable<AlertListJson> alertList(@Body JSONObject paramsJson);

    @POST(value = "/user/get_alert_msg_count")
    Observable<AlertCountJson> alertCount(@Body JSONObject paramsJson);
}
