package cn.galbelor.zuiyouLite.ui.browse;

public interface PlaybackListener {
    void onStart();

    /**
     * Both values are in milliseconds; totalLengthMs is the full length.
     */
    void onProgress(long currentMs, long totalLengthMs);

    void onStop();
}
