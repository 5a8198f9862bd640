/*
 * Loads the topic banner by posting fixed values, 1 for "pos" and 0 for "upid", through
 * BannerService. Callers pass nothing, so every call sends the same request.
 */
package cn.galbelor.zuiyouLite.api.topic;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.topic.BannerJson;

import com.alibaba.fastjson.JSONObject;

import rx.Observable;

public class BannerApi {
    private BannerService bannerService = RetrofitClient.getInstance().create(BannerService.class);

    public Observable<BannerJson> loadBanner() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("pos", 1);
        jsonObject.put("upid", 0);
        return bannerService.loadBanner(jsonObject);
    }
}
