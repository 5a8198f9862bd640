package cn.galbelor.zuiyouLite.common.network.custom.interceptor;

import cn.galbelor.zuiyouLite.common.network.UserAgentProvider;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", UserAgentProvider.getInstance().getUserAgent())
                .build());
    }
}
