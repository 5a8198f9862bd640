package cn.galbelor.zuiyouLite.common.network.custom.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Marks requests with the app state: whether it runs in the foreground and whether the request
 * may be retried on a failed connection.
 */
public class CustomInterceptor implements Interceptor {

    private static final CustomInterceptor instance = new CustomInterceptor();

    private volatile boolean foreground = true;
    private volatile boolean retry = true;

    public static CustomInterceptor getInstance() {
        return instance;
    }

    public void configure(boolean foreground, boolean retry) {
        this.foreground = foreground;
        this.retry = retry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("X-App-State", foreground ? "foreground" : "background")
                .build();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            if (!retry) {
                throw e;
            }
            return chain.proceed(request);
        }
    }
}
