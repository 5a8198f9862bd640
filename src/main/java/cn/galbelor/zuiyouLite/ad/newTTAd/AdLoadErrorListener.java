/*
 * Turns ad load error events into error reports for the shared AdReporter instance. The mode given
 * at construction picks whether an event is reported as a TT failure or a GDT failure, and each
 * report method builds its own JSON object before sending it.
 */
package cn.galbelor.zuiyouLite.ad.newTTAd;

import cn.galbelor.zuiyouLite.ad.tracking.AdReporter;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.solvevio.advertisement.adbasic.AdEventListener;

public class AdLoadErrorListener implements AdEventListener {
    /**
     * Chooses the report path in onEvent: 1 goes to reportTTFailure, 2 goes to reportGDTFailure,
     * and any other value, including the default 0, drops the event.
     */
    private int reportMode = 0;

    public AdLoadErrorListener(int mode) {
        this.reportMode = mode;
    }

    @Override
    public void onEvent(String slot, int errorType, String errorMsg, String adData) {
        if(this.reportMode == 1){
            reportTTFailure(slot, errorType, errorMsg);
        }
        else if(this.reportMode == 2){
            reportGDTFailure(slot, errorType, errorMsg);
        }
    }

    /**
     * The slot is stored under both code_id and adslot. The values c_type 20 and mode 1 mark this
     * report apart from the GDT one.
     */
    public void reportTTFailure(String adSlot, int errorType, String errorMsg){
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("code", errorType);
            errorJson.put("message", errorMsg);
            errorJson.put("code_id", adSlot);
            errorJson.put("c_type", 20);
            errorJson.put("mode", 1);
            errorJson.put("adslot", adSlot);
        }catch (JSONException e){
            e.printStackTrace();
        }

        AdReporter.getInstance().reportException2( errorJson);
    }

    /**
     * Builds the same fields as reportTTFailure and differs only in c_type 21 and mode 2.
     */
    public void reportGDTFailure(String adSlot, int errorType, String errorMsg){
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("code", errorType);
            errorJson.put("message", errorMsg);
            errorJson.put("code_id", adSlot);
            errorJson.put("c_type", 21);
            errorJson.put("mode", 2);
            errorJson.put("adslot", adSlot);
        }catch (JSONException e){
            e.printStackTrace();
        }

        AdReporter.getInstance().reportException2( errorJson);
    }

}
