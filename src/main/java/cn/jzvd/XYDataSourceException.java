/*
 * HttpDataSourceException subclass whose constructors mirror the base class, plus one that copies
 * another exception's message, data spec and type.
 */
package cn.jzvd;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

public class XYDataSourceException extends HttpDataSource.HttpDataSourceException {
    public XYDataSourceException(DataSpec dataSpec, int type) {
        super(dataSpec, type);
    }

    public XYDataSourceException(String message, DataSpec dataSpec, int type) {
        super(message, dataSpec, type);
    }

    public XYDataSourceException(IOException cause, DataSpec dataSpec, int type) {
        super(cause, dataSpec, type);
    }

    public XYDataSourceException(String message, IOException cause, DataSpec dataSpec, int type) {
        super(message, cause, dataSpec, type);
    }

    public XYDataSourceException(HttpDataSource.HttpDataSourceException exception) {
        // getCause() returns a new IOException wrapping the given exception's cause, not that
        // exception itself.
        super(exception.getMessage(), new IOException(exception.getCause()), exception.dataSpec, exception.type);
    }
}
