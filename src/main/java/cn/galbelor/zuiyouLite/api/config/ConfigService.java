/*
 * Declares the configuration endpoints as Retrofit POST methods whose JSON bodies come from
 * ConfigApi and whose responses are parsed into config models.
 */
package cn.galbelor.zuiyouLite.api.config;

import cn.galbelor.zuiyouLite.ad.adconfig.AdConfigJson;
import cn.galbelor.zuiyouLite.data.GrayConfigBean;
import cn.galbelor.zuiyouLite.json.TemplateConfigJson;
import cn.galbelor.zuiyouLite.json.config.AppConfigJson;
import cn.galbelor.zuiyouLite.json.config.SmartDnsConfigJson;
import cn.galbelor.zuiyouLite.json.config.SplashConfigJson;
import cn.galbelor.zuiyouLite.json.post.ShareConfigJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ConfigService {
    @POST("/config/get")
    Observable<AppConfigJson> getAppConfig(@Body JSONObject params);

    @POST("/smartdns/get")
    Observable<SmartDnsConfigJson> getSmartDns(@Body JSONObject params);

    @POST("/activity/splash")
    Observable<SplashConfigJson> getSplashConfig(@Body JSONObject params);

    @POST("/share/content")
    Observable<ShareConfigJson> getShareConfig(@Body JSONObject params);

    @POST("/version/update")
    Observable<JSONObject> versionUpdate(@Body JSONObject params);

    @POST("/config/gray")
    Observable<GrayConfigBean> getGrayConfig();

    /**
     * Without a leading slash this path is resolved against the base URL's own path, while the
     * slash-prefixed paths replace that path.
     */
    @POST("ad/config")
    Observable<AdConfigJson> getAdConfig(@Body JSONObject params);

    @POST("/config/duanzi_template ")
    Observable<TemplateConfigJson> template();
}
