/*
 * Adapts SimpleExoPlayer to the player interface used by PlaybackController. prepare() builds the
 * player once through initPlayer, wraps dataSource in a cached extractor media source and prepares
 * it. start, pause, seekTo and the getters forward to the player, and fall back to 0 or false when
 * it is null. setSurface must run after prepare, because only then does it attach the surface and
 * register this object as the player's event and video listener; without that call no state, seek,
 * error or size event reaches the controller. release removes the video listener and nulls the
 * player, so the next start or prepare builds a new one.
 */
package cn.jzvd;

import cn.jzvd.cache.VideoCacheManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.StringHashUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoListener;

import com.solvevio.components.log.Logger;

import java.net.CookieManager;
import java.net.CookiePolicy;

import tv.danmaku.ijk.media.player.EventLogger;
import tv.danmaku.ijk.media.player.SimpleRenderersFactory;

/**
 * JZMediaInterface backed by SimpleExoPlayer. Player callbacks are posted to the main-thread
 * handler and passed to the PlaybackController returned by JZVideoPlayerManager.getPlaybackController() when the post runs.
 */
public class ExoMediaPlayer extends PlayerBase implements Player.EventListener, VideoListener {

    /**
     * Null until initPlayer runs and again after release, so most methods check it before use.
     */
    public SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private EventLogger eventLogger;
    /**
     * Set only when setSurface runs while a player exists, and release does not clear it; start()
     * checks it together with player to choose between resuming and rebuilding.
     */
    private Surface surface;
    /**
     * Created in prepare() on the first call, bound to the looper of the calling thread.
     */
    private Handler handler;
    /**
     * Static, so the volume saved by setMuted(true) is shared by all instances and restored by
     * whichever instance unmutes next.
     */
    private static float volume;

    /**
     * One bandwidth meter shared by every instance; it feeds the adaptive track selection built in
     * initPlayer.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static final CookieManager cookieManager = new CookieManager();
    static {
        // ACCEPT_ORIGINAL_SERVER rejects cookies whose domain does not match the host that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    public void start() {
        // Resumes only when both a player and a surface exist. Otherwise it tears down and
        // rebuilds from dataSource, which also starts playback because initPlayer sets
        // play-when-ready; failures here are only printed.
        if (player != null && surface != null) {
            player.setPlayWhenReady(true);
        } else {
            try {
                release();
                this.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void prepare() throws Exception {
        // Passes the flag last given to setLooping(), which becomes the repeat mode inside initPlayer.
        initPlayer(this.looping);
        if (handler == null) {
            handler = new Handler();
        }
        // A null dataSource throws here, and the exception goes to the caller.
        String url = dataSource.toString();
        Log.d("AdPlayerMonitor", "JZMediaExo prepare: " + url);
        try {
            // The cache manager gets the parsed URI, a start of 0 and a hash of the URL text, so
            // the same URL string always produces the same hash argument.
            ExtractorMediaSource mediaSource = VideoCacheManager.getInstance().createMediaSource(Uri.parse(url), 0L, StringHashUtils.hash(url), null, new ExtractorFactory());
            Log.d("AdPlayerMonitor", "JZMediaExo prepare: proxyUrl:" + url);
            // resetPosition and resetState are both true, so each prepare starts from the
            // beginning with a cleared timeline.
            player.prepare(mediaSource, true, true);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            if (player != null) {
                // Counts as playing only when ready and set to play; a buffering player or a
                // paused ready player returns false.
                return player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        return false;
    }

    @Override
    public void seekTo(long time) {
        // Seeks are dropped while ended or buffering and are passed through in idle or ready
        // state.
        if (player != null && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_BUFFERING) {
            // Clamps the target to the duration: with a duration of 10000, seekTo(15000) seeks to
            // 10000.
            long seekingTime = time > getDuration() ? getDuration() : time;
            player.seekTo(seekingTime);
        }
    }

    @Override
    public synchronized void release() {
        if (player != null) {
            Player.VideoComponent videoComponent = player.getVideoComponent();
            if (videoComponent != null) {
                // Removing the video listener stops size and first-frame callbacks from reaching
                // this object once the player is gone.
                videoComponent.removeVideoListener(this);
            }
            player.release();
            // Nulling the field makes the next start() rebuild and makes the getters return 0.
            player = null;
        }
        if (dataSource == null) {
            return;
        }
    }

    @Override
    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        } else {
            return 0L;
        }
    }

    @Override
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        } else {
            return 0L;
        }
    }

    @Override
    public void setSurface(Surface surface) {
        // Without a player the surface is not even stored, which is why this has to follow
        // prepare.
        if (player != null) {
            Player.VideoComponent videoComponent = player.getVideoComponent();
            if (videoComponent != null) {
                this.surface = surface;
                videoComponent.setVideoSurface(surface);
                // Listeners are registered here rather than in initPlayer, so controller callbacks
                // begin only once a surface is attached.
                videoComponent.addVideoListener(this);
                player.addListener(this);
            }
        }
    }

    // Returns the buffered percentage and forwards it to the current controller.
    @Override
    public int getBufferPercentage() {
        try {
            if (player != null) {
                // The value is final so the posted runnable forwards the percentage read now,
                // while the controller is looked up when the runnable runs.
                final int percent = player.getBufferedPercentage();
                // 1 and 4 are Player.STATE_IDLE and STATE_ENDED, so the percentage reaches the
                // controller only while buffering or ready.
                if (player != null && player.getPlaybackState() != 1
                        && player.getPlaybackState() != 4) {
                    JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (JZVideoPlayerManager.getPlaybackController() != null) {
                                JZVideoPlayerManager.getPlaybackController().onIdle(percent);
                            }
                        }
                    });

                }
                return percent;
            }

        } catch (Exception e) {
            Logger.e(e);
        }

        return 0;
    }

    public boolean isMuted() {
        // A volume of 0 or below counts as muted.
        return player != null && player.getVolume() <= 0;
    }

    public void setMuted(boolean muted) {
        if (player == null) {
            return;
        }
        if (muted) {
            // Saves the current volume in the static field before zeroing it.
            volume = player.getVolume();
            player.setVolume(0);
        } else {

            // Unmute restores the saved volume only when it is above 0; with a saved 0.0 the
            // volume is left unchanged.
            if (volume > 0) {
                player.setVolume(volume);
            }

        }
    }

    // Sets whether playback loops.
    @Override
    public void setLooping(boolean looping) {
        // Stored only, so a change made after prepare reaches the player on the next prepare.
        this.looping = looping;
    }

    private void initPlayer(boolean looping) {
        // Builds a player only when none exists. A second prepare reuses it and only updates the
        // repeat mode.
        if (player == null) {
            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            new DefaultAllocator(true, 65536);
            SimpleRenderersFactory renderersFactory = new SimpleRenderersFactory(BaseApplication.getAppContext(), null, 1);

            // The event logger is attached as event listener, metadata output and audio and video
            // debug listener, so it sees the player's events on all four channels.
            eventLogger = new EventLogger(trackSelector);
            player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);

            player.addListener(eventLogger);
            player.addMetadataOutput(eventLogger);
            player.addAudioDebugListener(eventLogger);
            player.addVideoDebugListener(eventLogger);
            // Play-when-ready is set before prepare, so playback begins as soon as the source is
            // ready without a separate start() call.
            player.setPlayWhenReady(true);

        }
        // REPEAT_MODE_ONE replays the item when it ends, so a looping player does not reach
        // STATE_ENDED and does not trigger complete().
        player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        // JZVideoPlayerManager.getPlaybackController() is read when the runnable runs, not when the event fires, so the event goes to
        // whichever controller is current at that moment.
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getPlaybackController() != null) {

                    // READY first sends notifyStop, then startPlaying or pausePlaying depending on
                    // playWhenReady, so the controller's state follows the player.
                    if (playbackState == Player.STATE_READY) {
                        JZVideoPlayerManager.getPlaybackController().notifyStop();
                        if (playWhenReady) {
                            JZVideoPlayerManager.getPlaybackController().startPlaying();
                        } else {
                            JZVideoPlayerManager.getPlaybackController().pausePlaying();
                        }
                    } else if (playbackState == Player.STATE_ENDED) {
                        JZVideoPlayerManager.getPlaybackController().complete();
                    } else if (playbackState == Player.STATE_BUFFERING) {
                        JZVideoPlayerManager.getPlaybackController().onPlayingDone();
                    }
                }
            }
        });

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerError(final ExoPlaybackException error) {

        // Logged at once on the calling thread; the controller learns of the error later on the
        // main thread, and its onErrorOccurred releases the player.
        Logger.e("video_error", error);

        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getPlaybackController() != null) {
                    JZVideoPlayerManager.getPlaybackController().onErrorOccurred(error);
                }
            }
        });

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getPlaybackController() != null) {
                    // Each processed seek is reported to the current controller through onAttach.
                    JZVideoPlayerManager.getPlaybackController().onAttach();
                }
            }
        });
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onVideoSizeChanged(final int width, final int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The dimensions are written to the shared manager at once on the calling thread, before
        // the controller hears of them on the main thread.
        JZMediaManager.instance().currentVideoWidth = width;
        JZMediaManager.instance().currentVideoHeight = height;

        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getPlaybackController() != null) {
                    JZVideoPlayerManager.getPlaybackController().onVideoSizeChanged(width, height);
                }
            }
        });
    }

    @Override
    public void onRenderedFirstFrame() {

        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getPlaybackController() != null) {
                    // The first rendered frame is reported as onDetach followed by onDestroy, in
                    // that order.
                    JZVideoPlayerManager.getPlaybackController().onDetach();
                    JZVideoPlayerManager.getPlaybackController().onDestroy();
                }
            }
        });

    }

}
