// Stand-in for CacheWebView (ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst): holds the one interceptor
// the app initialises; it intercepts nothing (see WebViewCacheInterceptor).
package ren.yale.android.cachewebviewlib;

public final class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    private WebViewCacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public synchronized void init(WebViewCacheInterceptor.Builder builder) {
        if (builder != null && interceptor == null) {
            interceptor = builder.build();
        }
    }
}
