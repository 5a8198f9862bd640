/*
 * Sends a batch of ad entries to a platform-specific report endpoint and hands back the ads the
 * server accepted. fetch re-parses the org.json array as a fastjson array, wraps it with the
 * source into a request body, picks the AdService call by platform code, and subscribes. The
 * per-key status in the response decides which entries of the caller's map come back, with their
 * ids set from the server's adid. Empty input, an unknown platform code and a request error each
 * give the callback null.
 */
package cn.galbelor.zuiyouLite.ad.newTTAd;

import cn.galbelor.zuiyouLite.api.ad.AdService;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.adbasic.core.AdFetcher;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import rx.Observable;
import rx.Subscriber;

public class AdReportFetcher extends AdFetcher{
    /**
     * Only 1, 2 and 4 have endpoints in fetch; any other value ends it with null and sends no
     * request.
     */
    private int platform = 0;
    private String source;

    public AdReportFetcher(int platform, String reportSource){
        this.platform = platform;
        this.source = reportSource;
    }

    @Override
    public void fetch(JSONArray ads, Map<String, AdBasicInfo> map, final FetchCallback callback) {
        // Without a callback there is nowhere to deliver a result, so no request is made.
        if(null == callback)
            return;

        if(null == ads || ads.length() == 0 || map == null || map.isEmpty()){
            callback.onFetched(null);
            return;
        }

        // The request body is a fastjson object, so the org.json array is converted through its
        // string form.
        com.alibaba.fastjson.JSONArray jsonArray = com.alibaba.fastjson.JSONArray.parseArray(ads.toString());

        JSONObject data = new JSONObject();
        try {
            data.put("ads", jsonArray);
            data.put("source", source);
        }catch (JSONException e){
            e.printStackTrace();
        }

        Observable<JSONObject> observable = null;
        if(platform == 1){
            observable =  RetrofitClient.createServiceProxy(AdService.class).reportTD(data);
        }
        else if(platform == 2){
            observable =  RetrofitClient.createServiceProxy(AdService.class).reportAdTx(data);
        }
        else if(platform == 4){
            observable =  RetrofitClient.createServiceProxy(AdService.class).reportAdBd(data);
        }

        if(null == observable){
            callback.onFetched(null);
            return;
        }
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            public void handleResponse(JSONObject jsonObject){
                List<AdBasicInfo> adBasicInfos = new LinkedList<>();
                if(null != jsonObject){
                    // Response keys are looked up in map. An entry counts only when its status is
                    // above zero: {"k1":{"status":1,"adid":42}} adds map's k1 info with aid 42,
                    // while a status of 0 or a missing status skips it.
                    for (String key : jsonObject.keySet()) {
                        JSONObject item = jsonObject.getJSONObject(key);
                        if(null != item && item.containsKey("status") && item.getIntValue("status") > 0){
                            long adId = item.getLongValue("adid");
                            AdBasicInfo adBasicInfo = map.get(key);
                            // The map's own AdBasicInfo is changed in place, so the caller's
                            // entries carry the new id too.
                            adBasicInfo.setAId(adId);
                            adBasicInfos.add(adBasicInfo);
                        }
                    }
                }

                // A null response or no accepted entries gives an empty list rather than null,
                // unlike the error path.
                callback.onFetched(adBasicInfos);
            }

            @Override
            public void onError(Throwable e) {
                // Errors report null, the same signal used for empty input and an unknown
                // platform.
                callback.onFetched(null);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                this.handleResponse(jsonObject);
            }
        };
        // Subscribing is what triggers the Retrofit request; the observable does nothing before
        // this.
        observable.subscribe(subscriber);
    }
}
