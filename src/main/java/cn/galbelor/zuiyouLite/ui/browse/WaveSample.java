/*
 * One amplitude reading for AudioWaveView, with its playback state and cut flag.
 */
package cn.galbelor.zuiyouLite.ui.browse;

public class WaveSample {
    // 播放进度
    public int state;
    // 音量大小
    public int amplitude;
    // 是否被切分的标志
    public boolean marked;

    // 已播放
    public static final int STATE_PLAYED = 2;
    // 未播放
    public static final int STATE_UNPLAYED = 1;
}
