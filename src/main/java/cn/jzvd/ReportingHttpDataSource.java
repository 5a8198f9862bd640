/*
 * Extends DefaultHttpDataSource so that each connection, read and close is also reported to the
 * TrafficReporter singleton. open times the connection. It reports the URI with code 200 and the
 * elapsed milliseconds on success, or with the response code (0 for other failures) and the
 * message before rethrowing. read passes on each read's count and buffer offset, and close reports
 * the end of the transfer.
 */
package cn.jzvd;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Predicate;

public class ReportingHttpDataSource extends DefaultHttpDataSource {


    public ReportingHttpDataSource(String userAgent, Predicate<String> contentTypePredicate, TransferListener listener, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects, RequestProperties defaultRequestProperties) {
        super(userAgent, contentTypePredicate, listener, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects, defaultRequestProperties);
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        long beginTime = System.currentTimeMillis();
        try {
            // The base class throws for rejected responses, so any accepted status is reported as
            // 200.
            long length = super.open(dataSpec);
            // The elapsed time is cast to int: a start at t and a success at t + 350 report 350.
            TrafficReporter.getInstance().reportRequest(dataSpec.uri.toString(), 200, (int) (System.currentTimeMillis() - beginTime), "");
            return length;
        } catch (HttpDataSourceException e) {
            int errCode = 0;
            String errMsg;
            if (e instanceof InvalidResponseCodeException) {
                InvalidResponseCodeException ire = (InvalidResponseCodeException) e;
                // Only an invalid response code carries an HTTP status; every other failure is
                // reported with code 0.
                errCode = ire.responseCode;
                errMsg = e.getMessage();
            } else {
                errMsg = e.getMessage();
            }
            TrafficReporter.getInstance().reportRequest(dataSpec.uri.toString(), errCode, (int) (System.currentTimeMillis() - beginTime), errMsg);
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        try {
            int result = super.read(buffer, offset, readLength);
            // At end of input the result is C.RESULT_END_OF_INPUT (-1); TrafficReporter adds only
            // positive counts to its total.
            TrafficReporter.getInstance().onBytesRead(result);
            // Passes offset, the index in buffer at which this read starts.
            TrafficReporter.getInstance().onSeekPosition(offset);
            return result;
        } catch (HttpDataSourceException e) {
            throw e;
        }
    }

    @Override
    public void close() throws HttpDataSourceException {
        super.close();
        // Reported only after the base close returns; if it throws, no finish is reported.
        TrafficReporter.getInstance().reportFinish();
    }
}
