/*
 * Plays one voice clip at a time through a single shared MediaPlayer on the main thread. A clip is
 * handed in by play(...) or prepare(...), and each of these first calls reset(), which drops any
 * earlier clip and its listeners. togglePlay() then creates and prepares the player on first use,
 * and pauses or resumes it afterwards. While the clip plays, progressTask reposts itself every
 * PROGRESS_INTERVAL ms and reports to whichever listener kinds are set. Completion or a failure
 * runs onFinished(), which releases the player but keeps source, so the next togglePlay() plays
 * the clip again from the start.
 */
package cn.galbelor.zuiyouLite.ui.postdetail.voice;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.data.post.AudioBean;
import cn.galbelor.zuiyouLite.ui.browse.PlaybackListener;

/**
 * Plays one voice clip at a time (a local file or a URL) through MediaPlayer and reports the
 * progress every 200 ms to whoever handed in the clip.
 */
public class AudioPlayer {

    /**
     * Milliseconds between progress reports.
     */
    private static final int PROGRESS_INTERVAL = 200;
    private static AudioPlayer instance;

    /**
     * Main-looper handler, so progress callbacks arrive on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String source;
    /**
     * Clip length in ms from the caller; 0 or less means the player's own duration is used
     * instead.
     */
    private long durationMs;
    /**
     * Set only after prepare() succeeds; isPlaying() and progressTask check it before touching the
     * player.
     */
    private boolean prepared;
    private PlayListener playListener;
    private PlayerCallback playerCallback;
    private PlaybackListener playbackListener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Ends the loop: nothing is reposted once playback is paused, finished or released.
            if (player == null || !prepared || !player.isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            // Example: position 4500 ms with durationMs 10000 gives a PlayListener (4, 0.45),
            // since position / 1000 is integer division, and gives the other two listeners (4500,
            // 10000).
            long total = durationMs > 0 ? durationMs : player.getDuration();
            float scale = total > 0 ? position * 1.0f / total : 0;
            if (playListener != null) {
                playListener.onPlayProgress(position / 1000, scale);
            }
            if (playerCallback != null) {
                playerCallback.onProgress(position, total);
            }
            if (playbackListener != null) {
                playbackListener.onProgress(position, total);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /** Hands in a clip; togglePlay() then starts it. */
    public void play(AudioBean audio, PlayListener listener) {
        // AudioBean.dur is in seconds, so dur 12 becomes 12000 ms. A null audio still clears the
        // previous clip and leaves source empty, so togglePlay() then does nothing.
        setSource(audio, audio == null ? 0 : audio.dur * 1000L);
        // Set after setSource, because its reset() clears every listener.
        playListener = listener;
    }

    public void play(AudioBean audio, PlayerCallback callback) {
        setSource(audio, audio == null ? 0 : audio.dur * 1000L);
        playerCallback = callback;
    }

    /**
     * path is a local file or URL for setDataSource; the listener is assigned after reset() for
     * the same reason as in play.
     */
    public void prepare(String path, long durationMs, PlaybackListener listener) {
        reset();
        this.source = path;
        this.durationMs = durationMs;
        playbackListener = listener;
    }

    private void setSource(AudioBean audio, long durationMs) {
        reset();
        if (audio == null) {
            return;
        }
        // A local path wins over the URL when both are set.
        this.source = !TextUtils.isEmpty(audio.path) ? audio.path : audio.url;
        this.durationMs = durationMs;
    }

    /** Starts, pauses or resumes the clip handed in last. */
    public void togglePlay() {
        // Nothing handed in, or the clip was released.
        if (TextUtils.isEmpty(source)) {
            return;
        }
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        onFinished();
                    }
                });
                player.setDataSource(source);
                player.prepare();
                prepared = true;
                start();
            } else if (player.isPlaying()) {
                player.pause();
                handler.removeCallbacks(progressTask);
            } else {
                start();
            }
        } catch (Exception e) {
            // Any failure in creating, preparing or starting is reported and then handled like a
            // finished clip, so the listeners are told that playback stopped.
            ErrorReporter.report(e);
            onFinished();
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    private void start() {
        player.start();
        if (playerCallback != null) {
            playerCallback.onPlayStart();
        }
        if (playbackListener != null) {
            playbackListener.onPlayStart();
        }
        // Removing first keeps a single progress loop even if start() runs while a report is still
        // pending.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void onFinished() {
        handler.removeCallbacks(progressTask);
        // Copied before any callback runs: if the first callback hands in a new clip, reset()
        // nulls the fields, yet the old PlaybackListener still gets onPlayStop. A PlayerCallback
        // receives no end event.
        PlayListener listener = playListener;
        PlaybackListener playback = playbackListener;
        releasePlayer();
        if (listener != null) {
            listener.onPlayFinished();
        }
        if (playback != null) {
            playback.onPlayStop();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            player = null;
        }
        // Cleared even when there is no player, so isPlaying() stays false until the next
        // successful prepare.
        prepared = false;
    }

    private void reset() {
        handler.removeCallbacks(progressTask);
        releasePlayer();
        // Listeners go with the clip, so views bound to an old clip get no further callbacks.
        playListener = null;
        playerCallback = null;
        playbackListener = null;
        source = null;
    }

    /** Stops the clip and forgets it and its listeners. */
    public void release() {
        reset();
    }
}
