// Stand-in for CacheWebView (ren.yale.android.cachewebviewlib.WebViewCacheInterceptor): a pass-through interceptor;
// it caches nothing, so every page request goes to the network as WebView sends it.
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;

public class WebViewCacheInterceptor {

    private final Context context;
    private final File cacheDir;

    WebViewCacheInterceptor(Builder builder) {
        this.context = builder.context;
        this.cacheDir = builder.cacheDir;
    }

    public static class Builder {
        private final Context context;
        private final File cacheDir;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
            this.cacheDir = new File(context.getCacheDir(), "CacheWebViewCache");
        }

        WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
