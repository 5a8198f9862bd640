// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.upstream.TransferListener, the non-generic 2.9 form): told about data source transfers.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
    default void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }

    void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork);

    void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred);

    void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork);
}
