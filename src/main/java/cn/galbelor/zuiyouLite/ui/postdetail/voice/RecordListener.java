package cn.galbelor.zuiyouLite.ui.postdetail.voice;

import cn.galbelor.zuiyouLite.data.post.AudioBean;

public interface RecordListener {
    /**
     * currentSecond is the recorded time in seconds; scale the part of the maximum length used.
     */
    void onRecordProgress(int currentSecond, float scale);

    /** The clip is written: path is the file, dur its length in seconds. */
    void onRecordReady(AudioBean audioBean);

    void onRecordError(Throwable throwable);
}
