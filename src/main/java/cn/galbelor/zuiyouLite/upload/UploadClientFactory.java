/*
 * Builds one process-wide Retrofit for uploads and hands out service proxies from it. init must
 * run before create, since create reads the static field directly; init can run again to replace
 * the client. Every call passes through the optional RequestModifier, then the common-params and
 * user-agent interceptors, with a 10 s connect limit and a 60 s read and write limit.
 */
package cn.galbelor.zuiyouLite.upload;

import java.util.concurrent.TimeUnit;

import cn.galbelor.zuiyouLite.common.network.NetworkCallback;
import cn.galbelor.zuiyouLite.common.network.RequestModifier;
import cn.galbelor.zuiyouLite.common.network.adapter.RxCallAdapterFactory;
import cn.galbelor.zuiyouLite.common.network.custom.ZuiyouHostnameVerifier;
import cn.galbelor.zuiyouLite.common.network.custom.interceptor.CommonParamsInterceptor;
import cn.galbelor.zuiyouLite.common.network.custom.interceptor.UserAgentInterceptor;
import cn.galbelor.zuiyouLite.common.network.json.JsonConverterFactory;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;

/**
 * The client for file uploads: long timeouts, and calls run on the thread that subscribes (the
 * uploaders run on their own worker thread and read the result right away).
 */
public class UploadClientFactory {

    /**
     * Volatile so a worker thread calling create sees the instance that init published on another
     * thread.
     */
    private static volatile Retrofit retrofit;

    public static void init(String baseUrl, final RequestModifier requestModifier, NetworkCallback networkCallback) {
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(CommonParamsInterceptor.create())
                .addInterceptor(new UserAgentInterceptor())
                .hostnameVerifier(new ZuiyouHostnameVerifier())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(JsonConverterFactory.createDefault())
                .addCallAdapterFactory(RxCallAdapterFactory.create(rx.schedulers.Schedulers.immediate(), networkCallback))
                .callFactory(new Call.Factory() {
                    // A null modifier, or a modifier that returns null, leaves the request
                    // unchanged; whatever results goes to the shared OkHttpClient, so the
                    // interceptors still apply.
                    @Override
                    public Call newCall(Request request) {
                        if (requestModifier != null) {
                            Request modified = requestModifier.modify(request);
                            if (modified != null) {
                                request = modified;
                            }
                        }
                        return okHttpClient.newCall(request);
                    }
                })
                .build();
    }

    public static <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
