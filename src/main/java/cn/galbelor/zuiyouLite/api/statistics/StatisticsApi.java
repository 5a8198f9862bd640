/*
 * Uploads statistics by wrapping the caller's string under the "data" key and posting it through
 * StatisticsService. The returned Observable is cold, so the upload happens only when it is
 * subscribed.
 */
package cn.galbelor.zuiyouLite.api.statistics;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.StatisticsJson;

import com.alibaba.fastjson.JSONObject;

import rx.Observable;

public class StatisticsApi {

    private StatisticsService statisticsService = RetrofitClient.getInstance().create(StatisticsService.class);

    public Observable<StatisticsJson> uploadStatistics(String statistics) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", statistics);
        return statisticsService.uploadStatistics(jsonObject);
    }
}
