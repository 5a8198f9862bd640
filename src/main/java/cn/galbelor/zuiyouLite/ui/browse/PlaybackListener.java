/*
 * Callbacks for playback start, progress in milliseconds, and stop.
 */
package cn.galbelor.zuiyouLite.ui.browse;

public interface PlaybackListener {
    void onPlayStart();

    void onProgress(long currentMs, long totalLengthMs);

    void onPlayStop();
}
