/*
 * Sets up the HTTP stack: okhttp clients for API and image traffic, and a Retrofit singleton that
 * turns service interfaces into calls. init must run before getInstance, create or any service
 * proxy call. It builds the API client and a Retrofit whose call factory passes each request
 * through the optional RequestModifier before handing it to that client. The other create methods
 * build one-off Retrofit instances for other base URLs that share the same client and modifier.
 * createServiceProxy defers building the real service until each method call.
 */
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
import cn.galbelor.zuiyouLite.common.network.custom.ZuiyouHostnameVerifier;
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

import rx.Observable;

public class RetrofitClient {
    /**
     * Volatile so a thread calling getInstance sees the instance written by init. It is null until
     * init runs, and each init replaces it.
     */
    private static volatile RetrofitClient instance;
    private final OkHttpClient client;
    /**
     * Not final because setBaseUrl swaps in a rebuilt instance.
     */
    private Retrofit retrofit;
    private final RequestModifier requestModifier;

    private RetrofitClient(String baseUrl, OkHttpClient client, RequestModifier requestModifier, NetworkCallback networkCallback) {
        this.client = client;
        // Uses the JSON converter plus an Rx adapter on the io scheduler that reports to
        // networkCallback. Every call goes through HttpCallFactory.
        this.retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(JsonConverterFactory.createDefault())
                .addCallAdapterFactory(RxCallAdapterFactory.create(rx.schedulers.Schedulers.io(), networkCallback))
                .callFactory(new HttpCallFactory())
                .build();
        this.requestModifier = requestModifier;
    }

    public static void init(String baseUrl, RequestModifier requestModifier, NetworkCallback networkCallback) {
        // Each call builds a new OkHttpClient, so calling init again also drops the previous
        // client.
        instance = new RetrofitClient(baseUrl, buildApiClient(), requestModifier, networkCallback);
    }

    public static RetrofitClient getInstance() {
        return instance;
    }

    /**
     * Uses the current retrofit, so services created after setBaseUrl target the new base URL
     * while earlier ones keep the old one.
     */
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
        // Application interceptors run in the order added: encryption, common parameters, user
        // agent, then TimingInterceptor when the "api" diagnosis switch is on.
        builder.addInterceptor(new RequestEncryptInterceptor());
        builder.addInterceptor(CommonParamsInterceptor.create());
        builder.addInterceptor(new UserAgentInterceptor());
        // As a network interceptor, the logger sees each request actually sent, including
        // redirects and retries, after the application interceptors above.
        builder.addNetworkInterceptor(new RequestLoggingInterceptor());
        if (CDNDiagnosisManager.getInstance().isEnabled("api")) {
            builder.addInterceptor(new TimingInterceptor());
        }
        SslConfig sslConfig = new SslConfig();
        builder.hostnameVerifier(new ZuiyouHostnameVerifier());
        // If the socket factory throws, the error is handed to ThrowableExtension.printStackTrace and the client is built
        // without this SSL setup.
        try {
            builder.sslSocketFactory(sslConfig, SslConfig.sslSocketFactory());
        } catch (GeneralSecurityException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // Connect timeout is 10 s and read and write are 15 s; the image client allows 60 s for
        // read and write.
        builder.connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * 构建图片请求使用的 OkHttpClient
     *
     * @return OkHttpClient
     */
    public static OkHttpClient buildImageClient() {
        // Same base setup as the API client but without request encryption or request logging.
        // ImageInterceptor is added only when the "image" diagnosis switch is on.
        OkHttpClient.Builder builder;
        builder = new OkHttpClient.Builder();
        builder.addInterceptor(CommonParamsInterceptor.create());
        builder.addInterceptor(new UserAgentInterceptor());
        if (CDNDiagnosisManager.getInstance().isEnabled("image")) {
            builder.addInterceptor(new ImageInterceptor());
        }
        SslConfig sslConfig = new SslConfig();
        builder.hostnameVerifier(new ZuiyouHostnameVerifier());
        // As in buildApiClient, a GeneralSecurityException is printed and the client is built
        // without the custom SSL socket factory.
        try {
            builder.sslSocketFactory(sslConfig, SslConfig.sslSocketFactory());
        } catch (GeneralSecurityException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        builder.connectTimeout(10, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS);
        return builder.build();
    }

    public void setBaseUrl(String prefix) {
        // Only the exact strings "http" and "https" are accepted. Anything else, including null or
        // "HTTPS", returns with no change.
        if (TextUtils.isEmpty(prefix) || !(prefix.equals("http") || prefix.equals("https"))) {
            return;
        }

        if (retrofit != null) {
            retrofit = retrofit.newBuilder()
                    .baseUrl(prefix + "://" + ApiUrls.getHost())
                    .addConverterFactory(JsonConverterFactory.createDefault())
                    .addCallAdapterFactory(RxCallAdapterFactory.create(rx.schedulers.Schedulers.io(), new AuthFailureHandler()))
                    .callFactory(new HttpCallFactory())
                    .build();
        }
    }

    /**
     * An inner class so that it reads this instance's requestModifier and OkHttpClient.
     */
    private class HttpCallFactory implements Call.Factory {

        @Override
        public Call newCall(Request request) {
            if (requestModifier != null) {
                Request modified = requestModifier.modify(request);
                // A null result from the modifier keeps the original request.
                if (modified != null) {
                    request = modified;
                }
            }
            return client.newCall(request);
        }
    }

    /**
     * Returns a proxy in which every method call asks the current singleton to create the service
     * again. A proxy made before setBaseUrl therefore still uses the latest Retrofit, but init
     * must have run before the first call.
     */
    public static <I> I createServiceProxy(final Class<I> service) {
        return (I) Proxy.newProxyInstance(
                service.getClassLoader(),
                new Class[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        Object realService = getInstance().create(service);
                        if (realService != null) {
                            try {
                                // Only Observable and retrofit2.Call return types are forwarded. Any other
                                // return type, or a ClassCastException, yields null; other
                                // exceptions from method.invoke propagate.
                                if (method.getReturnType() == Observable.class) {
                                    final Observable observable = (Observable) method.invoke(realService, args);
                                    if (observable != null) {
                                        // The Observable is set to subscribe on the io scheduler
                                        // before it goes back to the caller.
                                        return observable.subscribeOn(rx.schedulers.Schedulers.io());
                                    }
                                } else if (method.getReturnType() == retrofit2.Call.class) {
                                    return method.invoke(realService, args);
                                }
                            } catch (ClassCastException e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * Each call builds a new Retrofit but shares this instance's client and modifier. A test server
     * (the API setting, see ApiUrls) takes the diagnosis reports too.
     */
    public <T> T createDiagnosisService(Class<T> clazz) {
        return new Retrofit.Builder()
                .baseUrl(DebugSettings.getInstance().isTestServer() ? ApiUrls.getBaseUrl() : "http://probe.example")
                .addConverterFactory(JsonConverterFactory.createDefault())
                .addCallAdapterFactory(RxCallAdapterFactory.create(rx.schedulers.Schedulers.io(), new AuthFailureHandler()))
                .callFactory(new HttpCallFactory())
                .build().create(clazz);
    }

    /**
     * The host is chosen from DebugSettings on each call: a test server is the one the API setting
     * (ApiUrls) names.
     */
    public <T> T createStatService(Class<T> clazz) {
        return new Retrofit.Builder()
                .baseUrl(DebugSettings.getInstance().isTestServer() ? ApiUrls.getBaseUrl() : "http://metrics.example")
                .addConverterFactory(JsonConverterFactory.createDefault())
                .addCallAdapterFactory(RxCallAdapterFactory.create(rx.schedulers.Schedulers.io(), new AuthFailureHandler()))
                .callFactory(new HttpCallFactory())
                .build().create(clazz);
    }

    /**
     * Builds a separate Retrofit for the given base URL on each call. It shares this instance's
     * client and modifier and reports to a new AuthFailureHandler.
     */
    public <T> T createWithBaseUrl(String baseUrl, Class<T> clazz) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(JsonConverterFactory.createDefault())
                .addCallAdapterFactory(RxCallAdapterFactory.create(rx.schedulers.Schedulers.io(), new AuthFailureHandler()))
                .callFactory(new HttpCallFactory())
                .build().create(clazz);
    }

}
