/*
 * Declares the single Retrofit endpoint that posts a statistics body to /misc/c and decodes the
 * reply as StatisticsJson.
 */
package cn.galbelor.zuiyouLite.api.statistics;

import cn.galbelor.zuiyouLite.json.StatisticsJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.POST;

import rx.Observable;

public interface StatisticsService {

    @POST(value = "/misc/c")
    Observable<StatisticsJson> uploadStatistics(@retrofit2.http.Body JSONObject jsonObject);

}
