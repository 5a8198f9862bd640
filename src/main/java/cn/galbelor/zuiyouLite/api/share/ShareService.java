/*
 * Declares two Retrofit POST endpoints for sharing, each taking a raw fastjson object as the body.
 * One returns a ShareConfigJson for the given options, and the other posts share information to
 * /share/appreport and returns a ShareReportJson.
 */
package cn.galbelor.zuiyouLite.api.share;

import cn.galbelor.zuiyouLite.json.ShareReportJson;
import cn.galbelor.zuiyouLite.json.post.ShareConfigJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ShareService {

    @POST(value = "/share/content")
    Observable<ShareConfigJson> shareContent(@Body JSONObject shareConfigOptions);

    @POST(value = "/share/appreport")
    Observable<ShareReportJson> shareReport(@Body JSONObject shareInfo);
}
