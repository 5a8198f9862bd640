/*
 * Forwards ad feedback to the disgust endpoint of AdService, through a Retrofit proxy built when
 * each AdApi is constructed.
 */
package cn.galbelor.zuiyouLite.api.ad;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;

import com.alibaba.fastjson.JSONObject;

import rx.Observable;

public class AdApi {
    private AdService adService = RetrofitClient.getInstance().create(AdService.class);

    public Observable<Void> sendDisgust(JSONObject param) {
        return adService.disgustAd(param);
    }
}
