package cn.jzvd;

/**
 * Receives the player's user events (type, url, screen, extras) and, when a play session ends,
 * its played time.
 */
public interface JZUserAction {
    int ON_CLICK_START_ICON = 0;
    int ON_CLICK_START_ERROR = 1;
    int ON_CLICK_START_AUTO_COMPLETE = 2;
    int ON_CLICK_PAUSE = 3;
    int ON_CLICK_RESUME = 4;
    int ON_SEEK_POSITION = 5;
    int ON_AUTO_COMPLETE = 6;
    int ON_ENTER_FULLSCREEN = 7;
    int ON_QUIT_FULLSCREEN = 8;
    int ON_ENTER_TINYSCREEN = 9;
    int ON_QUIT_TINYSCREEN = 10;
    int ON_TOUCH_SCREEN_SEEK_VOLUME = 11;
    int ON_TOUCH_SCREEN_SEEK_POSITION = 12;
    // message event: the url argument carries the event text
    int ON_VIDEO_EVENT = 13;

    void onEvent(int type, Object url, int screen, Object... objects);

    /**
     * position and duration in ms; playTime in ms, realPlayTime in s (time the video really ran).
     */
    void onPlayDuration(long position, long duration, long playTime, long realPlayTime);
}
