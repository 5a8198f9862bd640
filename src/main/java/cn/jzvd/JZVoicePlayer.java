/*
 * Plays one audio url at a time through an Android MediaPlayer, with an integer state that every
 * method checks before acting. togglePlay builds the MediaPlayer and prepares it asynchronously;
 * onPrepared then calls startPlaying, which polls progress on the main looper. countPlayed adds up
 * the time spent in the playing state across pauses, and release sends that total once to the
 * audio action. Completion and error both finish through release, which also clears this player
 * from the manager's voice slot.
 */
package cn.jzvd;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Plays the voice of one post. A tap toggles: start, pause, resume. Starting stops every other
 * player (JZVideoPlayerManager.completeAll). Callbacks follow PlaybackController's: onStart when
 * playing, onPlay when paused, onStop when released, onProgress every 300 ms while playing. On
 * stop, the time played goes to the JZAudioAction.
 */
public class JZVoicePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    // list position of the post
    public int position = -1;
    public long postId;

    private String url;
    private MediaPlayer player;
    private VoiceCallback callback;
    private JZAudioAction audioAction;
    // 0: normal, 1: preparing, 3: playing, 5: paused, 6: complete, 7: error
    private int state;
    private long playStartTime;
    private long playedDuration;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface VoiceCallback {
        void onStart();

        void onPause();

        void onComplete();

        void onPlay();

        void onStop();

        void onError();

        void onProgress(long position, long duration, int progress);
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (state != 3 || player == null) {
                return;
            }
            long current = player.getCurrentPosition();
            long duration = player.getDuration();
            // Percentage played, with the divisor forced to 1 when the duration is unknown so it
            // cannot divide by zero; e.g. 4500 ms of 18000 ms gives 450000 / 18000 = 25.
            int progress = (int) (current * 100 / (duration <= 0 ? 1 : duration));
            if (callback != null) {
                callback.onProgress(current, duration, progress);
            }
            // Reschedules itself, so the loop ends only when the state leaves 3 or the callbacks
            // are removed.
            handler.postDelayed(this, 300);
        }
    };

    public void setCallback(VoiceCallback callback) {
        this.callback = callback;
    }

    public void setAudioAction(JZAudioAction audioAction) {
        this.audioAction = audioAction;
    }

    /**
     * A new post stops what this player was playing.
     */
    public void setUp(String url, long postId, int position) {
        // Any existing session is released first so its played time is reported before the url and
        // post id are overwritten.
        if (state != 0) {
            release();
        }
        this.url = url;
        this.postId = postId;
        this.position = position;
    }

    public void togglePlay() {
        switch (state) {
            case 0:
            case 6:
            case 7:
                if (url == null || url.length() == 0) {
                    return;
                }
                // Stops every video, the ad controller and any other voice player before this one
                // registers itself in the manager.
                JZVideoPlayerManager.completeAll();
                JZMediaManager.pause();
                try {
                    player = new MediaPlayer();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setOnPreparedListener(this);
                    player.setOnCompletionListener(this);
                    player.setOnErrorListener(this);
                    player.setDataSource(url);
                    // Set before prepareAsync so onPrepared accepts the result; a release in
                    // between resets the state to 0 and the late prepare is then ignored.
                    state = 1;
                    playedDuration = 0;
                    JZVideoPlayerManager.setCurrentVoicePlayer(this);
                    player.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached with player possibly null if construction failed; onError does not
                    // use the MediaPlayer argument, so it still reports the failure and resets.
                    onError(player, 0, 0);
                }
                break;
            case 3:
                player.pause();
                pausePlaying();
                break;
            case 5:
                player.start();
                startPlaying();
                break;
        }
    }

    public void seekTo(long time) {
        if (player != null && (state == 3 || state == 5)) {
            // Seeking needs a prepared player, hence only while playing or paused; the time is
            // cast to int milliseconds.
            player.seekTo((int) time);
        }
    }

    public boolean isPlaying() {
        return state == 3;
    }

    /**
     * Stops and frees the player; reports the time played.
     */
    public void release() {
        // Captured before the state is reset, so only a player that had a session reports its
        // time; releasing an idle player still calls onStop.
        boolean active = state != 0;
        countPlayed();
        handler.removeCallbacks(progressTask);
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
        }
        state = 0;
        // Clears the slot only if it still points here, leaving a newer voice player registered.
        if (JZVideoPlayerManager.getCurrentVoicePlayer() == this) {
            JZVideoPlayerManager.setCurrentVoicePlayer(null);
        }
        if (callback != null) {
            callback.onStop();
        }
        if (active) {
            reportPlayed();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (state != 1) {
            return;
        }
        mp.start();
        startPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        countPlayed();
        handler.removeCallbacks(progressTask);
        state = 6;
        if (callback != null) {
            callback.onComplete();
        }
        release();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressTask);
        state = 7;
        if (callback != null) {
            callback.onError();
        }
        release();
        return true;
    }

    private void startPlaying() {
        state = 3;
        playStartTime = SystemClock.elapsedRealtime();
        if (callback != null) {
            callback.onStart();
        }
        // Removing first keeps a resume from running two progress loops at once.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void pausePlaying() {
        countPlayed();
        state = 5;
        handler.removeCallbacks(progressTask);
        if (callback != null) {
            callback.onPlay();
        }
    }

    private void countPlayed() {
        // Zeroing playStartTime afterwards makes a second call add nothing, as when onCompletion
        // and then release both count; e.g. starting at 10000 ms and pausing at 13500 ms adds
        // 3500.
        if (state == 3 && playStartTime > 0) {
            playedDuration += SystemClock.elapsedRealtime() - playStartTime;
        }
        playStartTime = 0;
    }

    private void reportPlayed() {
        if (audioAction != null) {
            audioAction.onPlayDuration(playedDuration);
        }
        // Reset so the next session starts counting from zero.
        playedDuration = 0;
    }
}
