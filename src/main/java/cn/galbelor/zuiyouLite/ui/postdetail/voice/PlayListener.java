package cn.galbelor.zuiyouLite.ui.postdetail.voice;

public interface PlayListener {
    /**
     * currentSecond is the played time in seconds; scale the played part of the clip (0..1).
     */
    void onPlayProgress(int currentSecond, float scale);

    void onPlayFinished();
}
