/*
 * Creates HTTP data sources for ExoPlayer that are ReportingHttpDataSource instances, so each
 * request made through them reports its timing, status and bytes to TrafficReporter. The base
 * factory calls createDataSourceInternal with its default request properties, and createSource
 * passes these on with the stored user agent, listener, timeouts and redirect flag. The
 * two-argument constructor uses 8000 ms for both timeouts and disallows cross-protocol redirects.
 */
package cn.jzvd;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public final class ReportingDataSourceFactory extends HttpDataSource.BaseFactory {

    private final String userAgent;
    private final TransferListener listener;
    private final int connectTimeout;
    private final int readTimeout;
    private final boolean allowCrossProtocolRedirects;


    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return createSource(defaultRequestProperties);
    }


    public ReportingDataSourceFactory(String userAgent, TransferListener listener) {
        this(userAgent, listener, 8000, 8000, false);
    }


    public ReportingDataSourceFactory(String userAgent, TransferListener listener, int connectTimeout, int readTimeout, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.listener = listener;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    protected DefaultHttpDataSource createSource(HttpDataSource.RequestProperties defaultRequestProperties) {
        // null is passed as the content-type predicate, so responses are not filtered by content
        // type.
        return new ReportingHttpDataSource(userAgent, null, listener, connectTimeout, readTimeout, allowCrossProtocolRedirects, defaultRequestProperties);
    }
}
