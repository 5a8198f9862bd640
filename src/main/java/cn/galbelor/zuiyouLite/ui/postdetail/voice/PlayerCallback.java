package cn.galbelor.zuiyouLite.ui.postdetail.voice;

public interface PlayerCallback {
    void onPlayStart();

    /**
     * progress is the played time in ms, totalLengthMs the length of the clip.
     */
    void onProgress(int progress, float totalLengthMs);
}
