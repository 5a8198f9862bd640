package cn.galbelor.zuiyouLite.api.topic;

import cn.galbelor.zuiyouLite.json.topic.BannerJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.o;

import rx.d_2;

public interface BannerService {

    /**
     * BannerApi fills the body with fixed pos and upid values.
     */
    @o(a = "/activity/topic_banner")
    d_2<BannerJson> loadBanner(@retrofit2.a.a_2 JSONObject jsonObject);
}
