/*
 * Builds request bodies for the alert count and for the paged alert list. Both carry one
 * "alert_types" array, which the constructor fills with "like" and "attention". The Observables
 * come straight from AlertListService with no scheduler set, so the subscriber picks the threads.
 */
package cn.galbelor.zuiyouLite.api.like;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.like.AlertCountJson;
import cn.galbelor.zuiyouLite.json.like.AlertListJson;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import rx.Observable;

public class AlertApi {

    private JSONArray alertTypes = new JSONArray();
    private AlertListService alertListService;

    public AlertApi() {
        alertListService = RetrofitClient.getInstance().create(AlertListService.class);
        alertTypes.add("like");
        alertTypes.add("attention");

    }

    public Observable<AlertCountJson> alertCount() {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("alert_types", alertTypes);

        return alertListService.alertCount(paramsJson);
    }

    public Observable<AlertListJson> alertList(long offset) {
        JSONObject paramsJson = new JSONObject();
        // The same array object goes into every body, so any later change to alertTypes changes
        // all later requests.
        paramsJson.put("alert_types", alertTypes);
        paramsJson.put("offset", offset);
        return alertListService.alertList(paramsJson);
    }

}
