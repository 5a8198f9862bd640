/*
 * Tracks playback of one URL for a list item and drives an ExoMediaPlayer that it creates on first
 * use. startPlayback acts as a toggle over the int state. From normal, complete or error it either
 * prepares from the start or resumes, and it registers this controller as current in
 * JZVideoPlayerManager; from playing it pauses, and from paused it resumes. Player events arrive
 * on the main thread at whichever controller is current, and that controller updates its state and
 * forwards to the PlaybackCallback. complete, error and release stop the progress task, free the
 * player and clear the current controller.
 */
package cn.jzvd;

import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;

import java.util.Timer;
import java.util.TimerTask;

public class PlaybackController {
    private String url;
    /**
     * Also the identity used by equals, so two controllers with the same position are equal.
     */
    public long position;
    /**
     * -1 until setUp stores a value.
     */
    public int screenType = -1;

    /**
     * The timer is static and shared. Each controller schedules and cancels only its own task on
     * it.
     */
    protected static Timer timer;
    /**
     * The task this controller has scheduled; startTimer replaces it each time.
     */
    ProgressTask progressTask;

    /**
     * Created on the first startPlayback and kept afterwards. release() here frees only the inner
     * SimpleExoPlayer, so the same wrapper is reused on the next start.
     */
    ExoMediaPlayer player;
    // 0: normal, 3: playing, 5: paused, 6: complete, 7: error
    int state;

    /**
     * May be null; every call to it is null-checked.
     */
    PlaybackCallback callback;

    public interface PlaybackCallback {
        void onStart();

        void onSizeChanged(int width, int height);

        void onProgress(long position, long duration, int progress);

        void onPause();

        void onComplete();

        void onPlay();

        void onStop();

        void onError();
    }

    public class ProgressTask extends TimerTask {

        @Override
        public void run() {
            // The timer thread only posts. The state check, the position reads and the callback
            // all run on the main thread.
            JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Ticks that arrive while paused are dropped, although pausePlaying keeps the
                    // timer running.
                    if (state != 3) {
                        return;
                    }

                    long position = getPosition();
                    long duration = getDuration();
                    // A duration of 0 is replaced by 1 to avoid dividing by zero. Position 4500 of
                    // 9000 gives 50; position 0 with duration 0 gives 0.
                    int progress = (int) (position * 100 / (duration == 0 ? 1 : duration));

                    if (callback != null) {
                        callback.onProgress(position, duration, progress);
                    }
                }
            });

        }

        private long getPosition() {
            long position = 0;
            if (player != null) {
                // An IllegalStateException from the player is printed and reported as position 0.
                try {
                    position = player.getCurrentPosition();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                    return 0;
                }
            }
            return position;
        }

        private long getDuration() {
            long duration = 0;
            if (player != null) {
                // An IllegalStateException from the player is printed and reported as duration 0.
                try {
                    duration = player.getDuration();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                    return 0;
                }
            }
            return duration;
        }


    }

    public void onAttach() {

    }

    public void onErrorOccurred(ExoPlaybackException error) {
        // Stops progress, notifies the callback and frees the player. It then marks the error
        // state, so the next startPlayback prepares again.
        stopTimer();
        if (callback != null) {
            callback.onError();
        }
        if (player != null) {
            player.release();
        }
        state = 7;
        JZVideoPlayerManager.setPlaybackController(null);
    }

    public void onVideoSizeChanged(int width, int height) {
        if (callback != null) {
            callback.onSizeChanged(width, height);
        }
    }

    public void setUp(String url, long position, int screenType) {
        this.url = url;
        this.position = position;
        this.screenType = screenType;
        // reset() sets the state to 0 and sends a zero progress, so a reused item starts with an
        // empty bar.
        reset();
        // Resumes only when this controller's own player is already playing and the current voice player holds the
        // same position.
        if (player != null && player.isPlaying() && JZVideoPlayerManager.getCurrentVoicePlayer() != null && position == JZVideoPlayerManager.getCurrentVoicePlayer().position) {
            startPlayback(false);
        }
    }

    public void reset() {
        state = 0;
        stopTimer();
        if (callback != null) {
            // Zeroes the progress shown by the callback but keeps the player and its prepared
            // media.
            callback.onProgress(0, 0, 0);
        }
    }



    public void startPlayback(boolean fromStart) {
        // The player is created on first use with looping turned on through setLooping(true).
        if (player == null) {
            player = new ExoMediaPlayer();
            player.setLooping(true);
        }
        switch (state) {
            case 0:
            case 6:
            case 7:
                if (fromStart) {
                    JZVideoPlayerManager.completeAll();

                    // Frees any previous player instance so prepare() builds a new one for url. A
                    // failed prepare is only printed, and the code below still marks the state as
                    // playing.
                    player.release();
                    player.dataSource = url;

                    try {
                        player.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Releases the current controller before resuming this one. If that controller
                    // is this one, it is not released.
                    PlaybackController currentPlaying = JZVideoPlayerManager.getPlaybackController();
                    if (currentPlaying != null && currentPlaying != this) {
                        currentPlaying.release();
                    }
                    player.start();
                }
                // Registered as current before startPlaying, so the player's main-thread events
                // find this controller.
                JZVideoPlayerManager.setPlaybackController(this);
                startPlaying();
                break;
            // Case 3 pauses and case 5 resumes; any other state value does nothing.
            case 3:
                player.pause();
                pausePlaying();
                break;
            case 5:
                // Resumes the existing player, or rebuilds it from dataSource if no player or
                // surface is present, as ExoMediaPlayer.start decides.
                player.start();
                startPlaying();
                break;
        }
    }

    public void pause() {
        // Only calls the callback's onComplete; it neither pauses the player nor changes state.
        if (callback != null) {
            callback.onComplete();
        }
    }

    public void notifyStop() {
        if (callback != null) {
            callback.onPause();
        }
    }

    public void setSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
    }

    public void restart() {
        startPlayback(true);
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public void startPlaying() {
        // Restarting the timer at each transition replaces the previous task instead of adding a
        // second one.
        state = 3;
        startTimer();
        if (callback != null) {
            callback.onStart();
        }
    }

    public void pausePlaying() {
        // The timer keeps running while paused, but its ticks are skipped because the state is not
        // 3.
        state = 5;
        startTimer();
        if (callback != null) {
            callback.onPlay();
        }
    }

    public void setMuted(boolean mute) {
        if (player != null) {
            player.setMuted(mute);
        }
    }

    public boolean isMuted() {
        if (player != null) {
            return player.isMuted();
        }

        return false;
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }

        return false;
    }

    public void onDetach() {

    }

    public void onDestroy() {

    }

    public void onIdle(int percent) {

    }

    public void release() {
        stopTimer();
        if (callback != null) {
            // The callback hears onStop before the player is freed, and reset at the end then
            // sends a zero progress.
            callback.onStop();
        }
        if (player != null) {
            player.release();
        }
        // Clears the manager's current controller unconditionally, whichever controller it holds.
        JZVideoPlayerManager.setPlaybackController(null);
        reset();
    }

    public void complete() {
        // Unlike release, no reset follows, so the last progress shown by the callback stays in
        // place.
        state = 6;
        stopTimer();
        if (callback != null) {
            callback.onStop();
        }
        if (player != null) {
            player.release();
        }
        JZVideoPlayerManager.setPlaybackController(null);
    }

    public void onPlayingDone() {
        pause();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PlaybackController) {
            // Compares position only; url and state are ignored.
            return ((PlaybackController) obj).position == this.position;
        }

        return false;
    }

    private void startTimer() {
        // Cancels any earlier task first, so at most one task per controller is scheduled at a
        // time.
        stopTimer();
        if (timer == null) {
            timer = new Timer();
        }
        progressTask = new ProgressTask();
        // The first tick runs at once, then one every 300 ms.
        timer.schedule(progressTask, 0, 300);
    }

    private void stopTimer() {
        // The shared Timer is kept for other controllers; only this controller's task is
        // cancelled, and cancelled tasks are purged from the queue.
        if (timer != null) {
            timer.purge();
        }

        if (progressTask != null) {
            progressTask.cancel();
        }
    }
}
