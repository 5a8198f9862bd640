package cn.galbelor.zuiyouLite.common.network;

import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.api.abtest.CDNDiagnosisManager;
import cn.galbelor.zuiyouLite.common.network.adapter.RxCallAdapterFactory;
import cn.galbelor.zuiyouLite.common.network.json.JsonConverterFactory;
import cn.galbelor.zuiyouLite.common.network.custom.ApiHostnameVerifier;
import cn.galbelor.zuiyouLite.common.network.custom.AuthFailureHandler;
import cn.galbelor.zuiyouLite.common.network.custom.interceptor.CommonParamsInterceptor;
import cn.galbelor.zuiyouLite.common.network.custom.interceptor.ImageInterceptor;
import cn.galbelor.zuiyouLite.common.network.custom.interceptor.RequestEncryptInterceptor;
import cn.galbelor.zuiyouLite.common.network.custom.interceptor.TimingInterceptor;
import cn.galbelor.zuiyouLite.common.network.custom.interceptor.UserAgentInterceptor;
import cn.galbelor.zuiyouLite.ui.debug.DebugSettings;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;

import rx.d_2;

/**
 * Every service built here sends calls through HttpCallFactory, so the shared client and the
 * request modifier apply to all of them.
 */
public class RetrofitClient {
    private static volatile RetrofitClient instance;
    private final OkHttpClient client;
    private Retrofit retrofit;
    private final RequestModifier requestModifier;

    private RetrofitClient(String baseUrl, OkHttpClient client, RequestModifier requestModifier, NetworkCallback networkCallback) {
        this.client = client;
        this.retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .a(JsonConverterFactory.createDefault())
                .a(RxCallAdapterFactory.create(rx.f.a_2.c(), networkCallback))
                .callFactory(new HttpCallFactory())
                .build();
        this.requestModifier = requestModifier;
    }

    /**
     * Each call replaces the instance and builds a new OkHttpClient. getInstance returns null
     * until this has run.
     */
    public static void init(String baseUrl, RequestModifier requestModifier, NetworkCallback networkCallback) {
        instance = new RetrofitClient(baseUrl, buildApiClient(), requestModifier, networkCallback);
    }

    public static RetrofitClient getInstance() {
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * 构建 API 请求使用的 OkHttpClient
     *
     * @return OkHttpClient
     */
    public static OkHttpClient buildApiClient() {
        OkHttpClient.Builder builder;
        builder = new OkHttpClient.Builder();
        builder.a(new RequestEncryptInterceptor());
        builder.a(CommonParamsInterceptor.create());
        builder.a(new UserAgentInterceptor());
        builder.b(new RequestLoggingInterceptor());
        // The flag is read once, when the client is built.
        if (CDNDiagnosisManager.getInstance().isEnabled("api")) {
            builder.a(new TimingInterceptor());
        }
        SslConfig sslConfig = new SslConfig();
        builder.a(new ApiHostnameVerifier());
        // If the socket factory throws, the error is handed to a_2.a and the client is built
        // without this SSL setup.
        try {
            builder.a(sslConfig, SslConfig.sslSocketFactory());
        } catch (GeneralSecurityException e) {
            com.google.a.a.a.a.a.a_2.a(e);
        }
        // Timeouts in seconds: 10, 15, 15. The image client uses 10, 60, 60.
        builder.a(10, TimeUnit.SECONDS).b(15, TimeUnit.SECONDS).c(15, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * 构建图片请求使用的 OkHttpClient
     *
     * @return OkHttpClient
     */
    public static OkHttpClient buildImageClient() {
        // Unlike the API client, no RequestEncryptInterceptor or RequestLoggingInterceptor is
        // added.
        OkHttpClient.Builder builder;
        builder = new OkHttpClient.Builder();
        builder.a(CommonParamsInterceptor.create());
        builder.a(new UserAgentInterceptor());
        if (CDNDiagnosisManager.getInstance().isEnabled("image")) {
            builder.a(new ImageInterceptor());
        }
        SslConfig sslConfig = new SslConfig();
        builder.a(new ApiHostnameVerifier());
        try {
            builder.a(sslConfig, SslConfig.sslSocketFactory());
        } catch (GeneralSecurityException e) {
            com.google.a.a.a.a.a.a_2.a(e);
        }
        builder.a(10, TimeUnit.SECONDS).b(60, TimeUnit.SECONDS).c(60, TimeUnit.SECONDS);
        return builder.build();
    }

    public void setBaseUrl(String prefix) {
        if (TextUtils.isEmpty(prefix) || !(prefix.equals("http") || prefix.equals("https"))) {
            return;
        }

        if (retrofit != null) {
            // The rebuilt instance uses a new AuthFailureHandler, not the callback passed to init.
            retrofit = retrofit.newBuilder()
                    .baseUrl(prefix + "://" + ApiUrls.getHost())
                    .a(JsonConverterFactory.createDefault())
                    .a(RxCallAdapterFactory.create(rx.f.a_2.c(), new AuthFailureHandler()))
                    .callFactory(new HttpCallFactory())
                    .build();
        }
    }

    /**
     * Inner class, so each call reads the enclosing instance's client and requestModifier.
     */
    private class HttpCallFactory implements Call.Factory {

        @Override
        public Call newCall(Request request) {
            if (requestModifier != null) {
                Request modified = requestModifier.modify(request);
                // A null result keeps the original request.
                if (modified != null) {
                    request = modified;
                }
            }
            return client.newCall(request);
        }
    }

    public static <I> I createServiceProxy(final Class<I> service) {
        return (I) Proxy.newProxyInstance(
                service.getClassLoader(),
                new Class[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Looked up on every call, so the proxy follows the current instance after
                        // init or setBaseUrl.
                        Object obj = getInstance().create(service);
                        if (obj != null) {
                            try {
                                // Only d_2 and retrofit2.b_2 return types are forwarded. Any other
                                // return type, or a ClassCastException, yields null; other
                                // exceptions from method.invoke propagate.
                                if (method.getReturnType() == d_2.class) {
                                    final d_2 observable = (d_2) method.invoke(obj, args);
                                    if (observable != null) {
                                        return observable.b(rx.f.a_2.c());
                                    }
                                } else if (method.getReturnType() == retrofit2.b_2.class) {
                                    return method.invoke(obj, args);
                                }
                            } catch (ClassCastException e) {
                                com.google.a.a.a.a.a.a_2.a(e);
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * Each call builds a new Retrofit but shares this instance's client and modifier.
     */
    public <T> T createDiagnosisService(Class<T> clazz) {
        return new Retrofit.Builder()
                .baseUrl("http://probe.example")
                .a(JsonConverterFactory.createDefault())
                .a(RxCallAdapterFactory.create(rx.f.a_2.c(), new AuthFailureHandler()))
                .callFactory(new HttpCallFactory())
                .build().create(clazz);
    }

    /**
     * The host is chosen from DebugSettings on each call.
     */
    public <T> T createStatService(Class<T> clazz) {
        return new Retrofit.Builder()
                .baseUrl("http://" + (DebugSettings.getInstance().isTestServer() ? "testing.example" : "metrics.example"))
                .a(JsonConverterFactory.createDefault())
                .a(RxCallAdapterFactory.create(rx.f.a_2.c(), new AuthFailureHandler()))
                .callFactory(new HttpCallFactory())
                .build().create(clazz);
    }

    public <T> T createWithBaseUrl(String baseUrl, Class<T> clazz) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .a(JsonConverterFactory.createDefault())
                .a(RxCallAdapterFactory.create(rx.f.a_2.c(), new AuthFailureHandler()))
                .callFactory(new HttpCallFactory())
                .build().create(clazz);
    }

}
