package cn.galbelor.zuiyouLite.api.thirdparty;

import android.util.Log;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;

import rx.Observable;

public class ThirdPartyApi {
    private static final String logTag = "a";
    private ThirdPartyService thirdPartyService = RetrofitClient.getInstance().create(ThirdPartyService.class);

    // weixin
    public Observable<String> fetchWXTokenInfo(String code) {
        // The authorization code is concatenated into the query string exactly as the caller gives
        // it.
        String fullUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        // the full URL carries the app secret and the auth code, so only the endpoint is logged
        Log.i(logTag, "https://api.weixin.qq.com/sns/oauth2/access_token");
        return thirdPartyService.getWXTokenInfo(fullUrl);
    }
}
