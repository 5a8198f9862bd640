/*
 * Retrofit declaration of the statistics, diagnosis and client-log endpoints that LogApi uses.
 * Most take a fastjson body and return Observable<Void>, so the reply body is discarded. The
 * client-data, client-log, client-env and reset-status calls type the reply as a String, and
 * deviceInfo parses its reply as EmptyJson.
 */
package cn.galbelor.zuiyouLite.api.log;

import cn.galbelor.zuiyouLite.json.EmptyJson;

import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface LogService {

    @POST(value = "/stat/action")
    Observable<Void> sendActionLog(@Body JSONObject paramsJson);

    @POST(value = "/stat/save_device_info")
    Observable<EmptyJson> deviceInfo(@Body JSONObject paramsJson);

    @POST(value = "/stat/report_user_info")
    Observable<Void> reportUserInfo(@Body JSONObject paramsJson);

    @POST(value = "/urlresolver/report_usage")
    Observable<Void> reportVideoUsage(@Body JSONObject paramsJson);

    @POST(value = "/video/stat")
    Observable<Void> reportVideoInfo(@Body JSONObject paramsJson);

    /**
     * The file part and the "json" part go as separate multipart sections. LogApi fills the "json"
     * part with opid and the two flags.
     */
    @Multipart
    @POST(value = "/applog/store_client_data")
    Observable<String> uploadClientData(@Part MultipartBody.Part part, @Part(value = "json") RequestBody body);

    @Multipart
    @POST(value = "/applog/store_client_log")
    Observable<String> uploadClientLog(@Part MultipartBody.Part part, @Part(value = "json") RequestBody body);

    @POST(value = "/applog/store_client_env")
    Observable<String> uploadClientEnv(@Body JSONObject jsonObject);

    /**
     * This call takes a prebuilt RequestBody, so the caller controls both the bytes and the
     * content type.
     */
    @POST(value = "/diagnosis/app_report")
    Observable<Void> sendErrorDiagnosis(@Body RequestBody requestBody);

    @POST(value = "/diagnosis/image")
    Observable<Void> sendPicHttpStatReporter(@Body JSONObject paramsJson);

    /**
     * A path without a leading slash resolves under the base URL's path, while a path with a
     * leading slash resolves from the host root. reportVideoCDNDiagnosis posts to this same path.
     */
    @POST(value = "diagnosis/cdn/video")
    Observable<Void> sendVideoDiagnosis(@Body JSONObject paramsJson);

    @POST(value = "/stat/duration")
    Observable<Void> sendPostDurStatReporter(@Body JSONObject paramsJson);

    @POST(value = "diagnosis/cdn/image")
    Observable<Void> reportImageCDNDiagnosis(@Body JSONObject paramsJson);

    @POST(value = "diagnosis/cdn/video")
    Observable<Void> reportVideoCDNDiagnosis(@Body JSONObject paramsJson);

    @POST(value = "diagnosis/cdn/api")
    Observable<Void> reportApiCDNDiagnosis(@Body JSONObject paramsJson);

    @POST(value = "/applog/dev_reset_push")
    Observable<String> reportResetStatus(@Body JSONObject paramsJson);
}
