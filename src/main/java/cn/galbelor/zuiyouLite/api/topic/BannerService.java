/*
 * Declares the Retrofit POST to /activity/topic_banner, which sends a fastjson body and decodes
 * the reply into BannerJson.
 */
package cn.galbelor.zuiyouLite.api.topic;

import cn.galbelor.zuiyouLite.json.topic.BannerJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.POST;

import rx.Observable;

public interface BannerService {

    @POST(value = "/activity/topic_banner")
    Observable<BannerJson> loadBanner(@retrofit2.http.Body JSONObject jsonObject);
}
