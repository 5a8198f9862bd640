// Stand-in for CacheWebView (ren.yale.android.cachewebviewlib.WebViewCacheInterceptor): a pass-through interceptor;
// every request goes to the network as WebView would send it (null = not intercepted).
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;

public class WebViewCacheInterceptor {

    private final Context context;
    private final File cacheDir;
    private final long cacheSize;

    WebViewCacheInterceptor(Builder builder) {
        this.context = builder.context;
        this.cacheDir = builder.cacheDir;
        this.cacheSize = builder.cacheSize;
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return null;
    }

    public WebResourceResponse interceptRequest(String url) {
        return null;
    }

    public File getCachePath() {
        return cacheDir;
    }

    public static class Builder {
        private final Context context;
        private File cacheDir;
        private long cacheSize = 100 * 1024 * 1024;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
            this.cacheDir = new File(context.getCacheDir(), "CacheWebViewCache");
        }

        public Builder setCachePath(File dir) {
            if (dir != null) {
                cacheDir = dir;
            }
            return this;
        }

        public Builder setCacheSize(long size) {
            if (size > 1024) {
                cacheSize = size;
            }
            return this;
        }

        public WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
