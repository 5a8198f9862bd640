package cn.galbelor.zuiyouLite.common.network.custom.interceptor;

import cn.galbelor.zuiyouLite.api.ApiUrls;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Appends the common parameters (ApiUrls.commonParamMap) and the request time to every URL.
 */
public class CommonParamsInterceptor implements Interceptor {

    public static CommonParamsInterceptor create() {
        return new CommonParamsInterceptor();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder url = request.url().newBuilder();
        for (Map.Entry<String, String> entry : ApiUrls.commonParamMap().entrySet()) {
            url.setQueryParameter(entry.getKey(), entry.getValue());
        }
        url.setQueryParameter("h_ts", String.valueOf(System.currentTimeMillis()));
        return chain.proceed(request.newBuilder().url(url.build()).build());
    }
}
