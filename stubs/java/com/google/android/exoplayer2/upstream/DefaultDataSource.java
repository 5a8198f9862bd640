// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.upstream.DefaultDataSource): local files are read directly, every other URI through the base data source.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Only scheme-less and file URIs go to a FileDataSource; asset, content and raw resource URIs also
 * reach the base source here, unlike ExoPlayer's.
 */
public final class DefaultDataSource implements DataSource {
    private final TransferListener listener;
    private final DataSource baseDataSource;
    private DataSource current;

    public DefaultDataSource(TransferListener listener, DataSource baseDataSource) {
        this.listener = listener;
        this.baseDataSource = baseDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
            current = new FileDataSource(listener);
        } else {
            current = baseDataSource;
        }
        return current.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return current.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return current == null ? null : current.getUri();
    }

    @Override
    public void close() throws IOException {
        if (current != null) {
            try {
                current.close();
            } finally {
                current = null;
            }
        }
    }
}
