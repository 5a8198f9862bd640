/*
 * Fetches server configuration (app, splash, smart DNS, ad, gray and template) through a Retrofit
 * proxy of ConfigService created per instance. Each method builds its body, if it has one, and
 * returns the service Observable unchanged. Only fetchAdConfig reads local state: it takes an ad
 * version from AdVersionInfo and the screen size from DimenUtil.
 */
package cn.galbelor.zuiyouLite.api.config;

import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.ad.adconfig.AdConfigJson;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.data.GrayConfigBean;
import cn.galbelor.zuiyouLite.json.TemplateConfigJson;
import cn.galbelor.zuiyouLite.json.config.AppConfigJson;
import cn.galbelor.zuiyouLite.json.config.SmartDnsConfigJson;
import cn.galbelor.zuiyouLite.json.config.SplashConfigJson;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.solvevio.advertisement.AdVersionInfo;

import rx.Observable;

public class ConfigApi {
    private ConfigService configService = RetrofitClient.getInstance().create(ConfigService.class);

    public Observable<AppConfigJson> fetchAppConfig(int version, String channel) {
        JSONObject params = new JSONObject();
        params.put("version", version);
        // The channel argument is sent under the key manufacturer.
        params.put("manufacturer", channel);
        return configService.getAppConfig(params);
    }

    public Observable<SplashConfigJson> fetchSplashConfig(String resolution, Long version) {
        JSONObject params = new JSONObject();
        params.put("size", resolution);
        params.put("version", version);
        return configService.getSplashConfig(params);
    }

    public Observable<SmartDnsConfigJson> fetchSmartDnsConfig() {
        JSONObject param = new JSONObject();
        // Smart DNS is requested with an empty JSON object as its body.
        return configService.getSmartDns(param);
    }

    public Observable<AdConfigJson> fetchAdConfig(int adWakeup) {
        JSONObject params = new JSONObject();
        // If any step here throws fastjson's JSONException, the trace is printed and the request
        // still goes out with only the keys put before the failure.
        try {
            params.put("version", AdVersionInfo.getVersionJson());
            params.put("ad_wakeup", adWakeup);
            // For a 1080 by 1920 screen the resolution value is "1080x1920".
            params.put("resolution", DimenUtil.getScreenWidth() + "x" + DimenUtil.getScreenHeight());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return configService.getAdConfig(params);
    }

    public Observable<GrayConfigBean> fetchGrayConfig() {
        return configService.getGrayConfig();
    }

    public Observable<TemplateConfigJson> fetchTemplate() {
        return configService.template();
    }
}
