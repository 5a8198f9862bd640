package cn.jzvd;

/**
 * Receives the playback events (0..9) of the video with videoId, with their arguments.
 */
public interface JZVideoAction {
    void onAction(int event, long videoId, Object... args);
}
