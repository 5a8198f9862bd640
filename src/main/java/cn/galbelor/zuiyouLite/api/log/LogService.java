package cn.galbelor.zuiyouLite.api.log;

import cn.galbelor.zuiyouLite.json.EmptyJson;

import com.alibaba.fastjson.JSONObject;

import okhttp3.aa;
import okhttp3.w;

import retrofit2.a.a_2;
import retrofit2.a.l;
import retrofit2.a.o;
import retrofit2.a.q;

import rx.d_2;

/**
 * LogApi gets its instance from createStatService, while its static helpers get theirs from
 * createServiceProxy.
 */
public interface LogService {

    @o(a = "/stat/action")
    d_2<Void> sendActionLog(@a_2 JSONObject paramsJson);

    @o(a = "/stat/save_device_info")
    d_2<EmptyJson> deviceInfo(@a_2 JSONObject paramsJson);

    @o(a = "/stat/report_user_info")
    d_2<Void> reportUserInfo(@a_2 JSONObject paramsJson);

    @o(a = "/urlresolver/report_usage")
    d_2<Void> reportVideoUsage(@a_2 JSONObject paramsJson);

    @o(a = "/video/stat")
    d_2<Void> reportVideoInfo(@a_2 JSONObject paramsJson);

    /**
     * LogApi fills the "json" part with the common params plus opid and the gzip and crypto flags.
     */
    @l
    @o(a = "/applog/store_client_data")
    d_2<String> uploadClientData(@q w.b_2 part, @q(a = "json") aa body);

    @l
    @o(a = "/applog/store_client_log")
    d_2<String> uploadClientLog(@q w.b_2 part, @q(a = "json") aa body);

    @o(a = "/applog/store_client_env")
    d_2<String> uploadClientEnv(@a_2 JSONObject jsonObject);

    @o(a = "/diagnosis/app_report")
    d_2<Void> sendErrorDiagnosis(@a_2 aa requestBody);

    @o(a = "/diagnosis/image")
    d_2<Void> sendPicHttpStatReporter(@a_2 JSONObject paramsJson);

    /**
     * Same path as reportVideoCDNDiagnosis; both post to diagnosis/cdn/video.
     */
    @o(a = "diagnosis/cdn/video")
    d_2<Void> sendVideoDiagnosis(@a_2 JSONObject paramsJson);

    @o(a = "/stat/duration")
    d_2<Void> sendPostDurStatReporter(@a_2 JSONObject paramsJson);

    /**
     * The cdn paths have no leading slash, so they resolve against the base URL path.
     */
    @o(a = "diagnosis/cdn/image")
    d_2<Void> reportImageCDNDiagnosis(@a_2 JSONObject paramsJson);

    @o(a = "diagnosis/cdn/video")
    d_2<Void> reportVideoCDNDiagnosis(@a_2 JSONObject paramsJson);

    @o(a = "diagnosis/cdn/api")
    d_2<Void> reportApiCDNDiagnosis(@a_2 JSONObject paramsJson);

    @o(a = "/applog/dev_reset_push")
    d_2<String> reportResetStatus(@a_2 JSONObject paramsJson);
}
