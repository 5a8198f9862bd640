package cn.jzvd;

/**
 * Holds the players on screen: the first floor (list / detail player), the second floor (its
 * full-screen or tiny-window copy), the ad video controller and the voice player. Only one of
 * them plays at a time.
 */
public class JZVideoPlayerManager {

    // set while the slide detail screen holds the list's player
    public static boolean playerInDetail;
    // set when the lists should redraw the playing row on their next resume
    public static boolean refreshOnResume;

    private static JZVideoPlayer FIRST_FLOOR_JZVD;
    private static JZVideoPlayer SECOND_FLOOR_JZVD;
    private static PlaybackController playbackController;
    private static JZVoicePlayer voicePlayer;
    private static PlaybackListener playbackListener;

    /**
     * Receives the backend events when set; the current player gets them otherwise.
     */
    public interface PlaybackListener {
        void onReady();

        void onCompletion();

        void onError(int what, int extra);

        void onBufferingStart();
    }

    public static JZVideoPlayer getFirstFloor() {
        return FIRST_FLOOR_JZVD;
    }

    public static void setFirstFloor(JZVideoPlayer jzVideoPlayer) {
        FIRST_FLOOR_JZVD = jzVideoPlayer;
    }

    public static JZVideoPlayer getSecondFloor() {
        return SECOND_FLOOR_JZVD;
    }

    public static void setSecondFloor(JZVideoPlayer jzVideoPlayer) {
        SECOND_FLOOR_JZVD = jzVideoPlayer;
    }

    public static JZVideoPlayer getCurrentJzvd() {
        if (getSecondFloor() != null) {
            return getSecondFloor();
        }
        return getFirstFloor();
    }

    public static PlaybackController getPlaybackController() {
        return playbackController;
    }

    public static void setPlaybackController(PlaybackController controller) {
        playbackController = controller;
    }

    public static JZVoicePlayer getCurrentVoicePlayer() {
        return voicePlayer;
    }

    static void setCurrentVoicePlayer(JZVoicePlayer player) {
        voicePlayer = player;
    }

    public static PlaybackListener getPlaybackListener() {
        return playbackListener;
    }

    /**
     * The player that plays now: the voice player if one is set, else the current video player.
     */
    public static Object getCurrentListener() {
        if (voicePlayer != null) {
            return voicePlayer;
        }
        return getCurrentJzvd();
    }

    /**
     * Stops everything: both floors, the ad video and the voice player.
     */
    public static void completeAll() {
        if (SECOND_FLOOR_JZVD != null) {
            SECOND_FLOOR_JZVD.onCompletion();
            SECOND_FLOOR_JZVD = null;
        }
        if (FIRST_FLOOR_JZVD != null) {
            FIRST_FLOOR_JZVD.onCompletion();
            FIRST_FLOOR_JZVD = null;
        }
        JZMediaManager.instance().releaseMediaPlayer();
        if (playbackController != null) {
            playbackController.release();
        }
        releaseVoicePlayer();
    }

    public static void releaseVoicePlayer() {
        if (voicePlayer != null) {
            voicePlayer.release();
        }
    }

    /**
     * Stops the current video player (and its full-screen or tiny copy).
     */
    public static void releaseCurrentJzvd() {
        if (getCurrentJzvd() != null) {
            JZVideoPlayer.releaseAllVideos();
        }
    }
}
