package cn.galbelor.zuiyouLite.api.statistics;

import cn.galbelor.zuiyouLite.json.StatisticsJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.o;

import rx.d_2;

public interface StatisticsService {

    /**
     * The body holds a single "data" field, built by StatisticsApi.
     */
    @o(a = "/misc/c")
    d_2<StatisticsJson> uploadStatistics(@retrofit2.a.a_2 JSONObject jsonObject);

}
