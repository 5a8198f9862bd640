package cn.galbelor.zuiyouLite.api.like;

import cn.galbelor.zuiyouLite.json.like.AlertCountJson;
import cn.galbelor.zuiyouLite.json.like.AlertListJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.a_2;
import retrofit2.a.o;

import rx.d_2;

/**
 * Both calls take the same "alert_types" array from AlertApi, so the count and the list cover the
 * same alert kinds.
 */
public interface AlertListService {
    @o(a = "/user/get_alert_msgs")
    d_2<AlertListJson> alertList(@a_2 JSONObject paramsJson);

    @o(a = "/user/get_alert_msg_count")
    d_2<AlertCountJson> alertCount(@a_2 JSONObject paramsJson);
}
