/*
 * Reports splash ad load failures as exception events. The expose and success callbacks do
 * nothing. onError builds a JSON report tagged with the slot and source "splash" and hands it to
 * AdReporter.reportException2. The constructor stores the slot and passes the client UUID as the
 * placement id, with a retry limit of 2.
 */
package cn.galbelor.zuiyouLite.ad;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.display.AdRequest;
import cn.galbelor.zuiyouLite.ad.tracking.AdReporter;

public class SplashErrorReporter extends AdRequest {

    private String adSlot;

    public SplashErrorReporter(String adSlot, String clientUUID) {
        setRetryLimit(2);
        setPlacementId(clientUUID);
        this.adSlot = adSlot;
    }

    @Override
    public void onExpose(AdBasicInfo adBasicInfo) {
        //do nothing;
    }

    @Override
    public void onSuccess(AdBasicInfo adBasicInfo) {
        //do nothing;
    }

    @Override
    public void onError(int did, int result, String msg) {
        // Result 4011 maps to code 2202; every other result, for example 500, maps to 2201.
        int code = result == 4011 ? 2202 : 2201;
        JSONObject object = buildReport(adSlot, code, result, msg);
        if (object == null) {
            return;
        }

        AdReporter.getInstance().reportException2(object);
    }

    protected JSONObject buildReport(String adslot, int code, int result, String message) {
        JSONObject object = new JSONObject();
        try {
            object.put("adslot", adslot);
            object.put("code", code);
            object.put("source", "splash");
            object.put("err_code", result);
            // "mode" carries the retryLimit field inherited from AdRequest.
            object.put("mode", retryLimit);
            object.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
