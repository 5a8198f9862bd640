// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.upstream.DefaultBandwidthMeter): estimates bandwidth from the transfers it is told about.
package com.google.android.exoplayer2.upstream;

/**
 * Keeps one running average over all transfers, where ExoPlayer's estimate is a sliding percentile
 * of samples.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    private long bytes;
    private long startMs;
    private long elapsedMs;

    @Override
    public synchronized long getBitrateEstimate() {
        return elapsedMs <= 0 ? 0 : bytes * 8000 / elapsedMs;
    }

    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        startMs = android.os.SystemClock.elapsedRealtime();
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        bytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        elapsedMs += android.os.SystemClock.elapsedRealtime() - startMs;
    }
}
