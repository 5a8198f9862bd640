/*
 * Wraps LogService for stats reports and client uploads. The instance methods use a proxy that the
 * constructor gets from createStatService. The two static methods instead build a proxy on every
 * call through createServiceProxy. The upload methods add opid, is_gzipped and is_crypto to the
 * parameters before sending them. No scheduler is set on any returned Observable.
 */
package cn.galbelor.zuiyouLite.api.log;

import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;

import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import org.json.JSONException;

import rx.Observable;

public class LogApi {

    private LogService logService;

    public LogApi() {
        logService = RetrofitClient.getInstance().createStatService(LogService.class);
    }

    public Observable<Void> sendActionLog(JSONObject paramsJson) {
        return logService.sendActionLog(paramsJson);
    }

    /**
     * The body is an empty JSON object; no user fields are added here.
     */
    public Observable<Void> reportUserInfo() {
        JSONObject paramsJson = new JSONObject();

        return logService.reportUserInfo(paramsJson);
    }

    public Observable<Void> reportVideoInfo(JSONObject paramsJson) {
        return logService.reportVideoInfo(paramsJson);
    }

    public static Observable<String> uploadClientData2(MultipartBody.Part part, String opid) {
        // commonParams() returns an org.json object, whose put throws a checked JSONException. If
        // a put fails, the stack trace is printed and the request is still sent with whatever keys
        // were already set.
        org.json.JSONObject extraParams = ApiUrls.commonParams();
        try {
            extraParams.put("opid", opid);
            extraParams.put("is_gzipped", true);
            extraParams.put("is_crypto", true);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        // No media type is given, so OkHttp encodes the string as UTF-8 and the "json" part
        // carries no Content-Type.
        RequestBody body = RequestBody.create(null, extraParams.toString());

        return RetrofitClient.createServiceProxy(LogService.class).uploadClientData(part, body);
    }

    public static Observable<String> uploadClientEnv2(JSONObject paramsJson, String opid) {
        try {
            // The caller's object is changed in place, so these three keys stay in it after the
            // call.
            paramsJson.put("opid", opid);
            paramsJson.put("is_gzipped", true);
            paramsJson.put("is_crypto", true);
        } catch (com.alibaba.fastjson.JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return RetrofitClient.createServiceProxy(LogService.class).uploadClientEnv(paramsJson);
    }

    public  Observable<String> uploadClientLog(MultipartBody.Part part, String opid) {
        org.json.JSONObject extraParams = ApiUrls.commonParams();
        try {
            extraParams.put("opid", opid);
            extraParams.put("is_gzipped", true);
            extraParams.put("is_crypto", true);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        RequestBody body = RequestBody.create(null, extraParams.toString());

        return logService.uploadClientLog(part, body);
    }

    /**
     * Posts to the same "/stat/action" endpoint as sendActionLog.
     */
    public  Observable<Void> sendActionLogAlt(JSONObject logJson) {
        return logService.sendActionLog(logJson);
    }
}
