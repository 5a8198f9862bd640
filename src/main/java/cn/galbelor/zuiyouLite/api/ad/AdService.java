/*
 * Declares the ad endpoints as Retrofit POST methods. Each takes a fastjson JSONObject as the JSON
 * body and returns an RxJava Observable of the parsed response.
 */
package cn.galbelor.zuiyouLite.api.ad;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface AdService {

    @POST("/ad/fetch_ads")
    Observable<JSONObject> fetchAds(@Body JSONObject param);

    @POST("/ad/fetch_splash")
    Observable<JSONObject> getInmobiSplashAds(@Body JSONObject param);

    /**
     * Endpoints typed Void expose no response model, so callers only learn whether the call
     * completed or failed.
     */
    @POST("/stat/ad")
    Observable<Void> ad(@Body JSONObject param);

    @POST("/stat/ad_actions")
    Observable<Void> adActions(@Body JSONObject param);

    @POST("/ad/disgust")
    Observable<Void> disgustAd(@Body JSONObject param);

    @POST("/ad/report_ad_tx")
    Observable<JSONObject> reportAdTx(@Body JSONObject param);

    @POST("/ad/report_ad_td")
    Observable<JSONObject> reportTD(@Body JSONObject param);

    @POST("/ad/report_ad_bd")
    Observable<JSONObject> reportAdBd(@Body JSONObject param);

    @POST("/ad/report_ad_exception")
    Observable<Void> reportException(@Body JSONObject param);
}
