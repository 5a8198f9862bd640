package cn.jzvd;

/**
 * Receives how long a voice post played, in ms, when its playback stops.
 */
public interface JZAudioAction {
    void onPlayDuration(long duration);
}
