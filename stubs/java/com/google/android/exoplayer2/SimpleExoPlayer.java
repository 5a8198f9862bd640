// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.SimpleExoPlayer): decodes nothing; it moves through
// idle/buffering/ready/ended as prepare, play, pause, seek and the clock say, reports a video size once ready, and tells
// its listeners on the main thread.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player, Player.VideoComponent {

    /** How long the stand-in plays a source for: the real length is only known to a decoder. */
    public static final long STAND_IN_DURATION_MS = 10000;
    /** The picture size the stand-in reports once ready, for the same reason. */
    public static final int STAND_IN_WIDTH = 640;
    public static final int STAND_IN_HEIGHT = 360;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final TrackSelector trackSelector;

    private MediaSource mediaSource;
    private Surface surface;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private long playStartRealtime;
    private boolean firstFrameRendered;
    private SeekParameters seekParameters = SeekParameters.DEFAULT;

    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            onReachedEnd();
        }
    };

    protected SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector) {
        // The renderers factory is ignored and the track selector is only kept, never used; the
        // library builds its renderers from the factory and initialises the selector with them.
        this.trackSelector = trackSelector;
    }

    // ---------------------------------------------------------------- listeners

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * These three register nothing, so metadata and debug callbacks never arrive; the library
     * delivers those events to the listeners given here.
     */
    public void addMetadataOutput(MetadataOutput output) {
    }

    public void addAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void addVideoDebugListener(VideoRendererEventListener listener) {
    }

    @Override
    public void addVideoListener(VideoListener listener) {
        videoListeners.addIfAbsent(listener);
    }

    @Override
    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    @Override
    public VideoComponent getVideoComponent() {
        return this;
    }

    @Override
    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        maybeRenderFirstFrame();
    }

    @Override
    public void clearVideoSurface() {
        surface = null;
    }

    // ---------------------------------------------------------------- playback

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        handler.removeCallbacks(endOfMedia);
        this.mediaSource = mediaSource;
        if (resetPosition) {
            positionMs = 0;
        }
        firstFrameRendered = false;
        durationMs = C.TIME_UNSET;
        setPlaybackState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackState != STATE_BUFFERING || SimpleExoPlayer.this.mediaSource == null) {
                    return;
                }
                // Every source becomes ready on the next main-thread turn with this fixed length
                // and an empty track list, whereas the library reads the media and reports its
                // real duration and tracks.
                durationMs = STAND_IN_DURATION_MS;
                final Timeline timeline = new Timeline(durationMs);
                for (EventListener l : listeners) {
                    l.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_PREPARED);
                    l.onTracksChanged(TrackGroupArray.EMPTY, new TrackSelectionArray());
                }
                playStartRealtime = SystemClock.elapsedRealtime();
                setPlaybackState(STATE_READY);
                for (VideoListener l : videoListeners) {
                    l.onVideoSizeChanged(STAND_IN_WIDTH, STAND_IN_HEIGHT, 0, 1f);
                }
                scheduleEnd();
                maybeRenderFirstFrame();
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        playStartRealtime = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        notifyState();
        scheduleEnd();
        maybeRenderFirstFrame();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode != repeatMode) {
            this.repeatMode = repeatMode;
            for (EventListener l : listeners) {
                l.onRepeatModeChanged(repeatMode);
            }
        }
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    public void setSeekParameters(SeekParameters seekParameters) {
        // Stored only; seekTo never reads it, so every seek lands exactly where asked, while the
        // library may snap to a sync frame within these tolerances.
        this.seekParameters = seekParameters == null ? SeekParameters.DEFAULT : seekParameters;
    }

    @Override
    public void seekTo(long position) {
        if (playbackState == STATE_IDLE) {
            positionMs = Math.max(0, position);
            return;
        }
        positionMs = durationMs == C.TIME_UNSET ? Math.max(0, position) : Math.max(0, Math.min(position, durationMs));
        playStartRealtime = SystemClock.elapsedRealtime();
        if (playbackState == STATE_ENDED) {
            setPlaybackState(STATE_READY);
        }
        scheduleEnd();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) {
                    l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
                    l.onSeekProcessed();
                }
            }
        });
    }

    @Override
    public void stop() {
        stop(false);
    }

    @Override
    public void stop(boolean reset) {
        handler.removeCallbacks(endOfMedia);
        positionMs = getCurrentPosition();
        if (reset) {
            mediaSource = null;
            positionMs = 0;
            durationMs = C.TIME_UNSET;
        }
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        mediaSource = null;
        surface = null;
        playbackState = STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
    }

    public void setVolume(float volume) {
        // Stored only, as no sound is played; the library applies the volume to its audio
        // renderers.
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady) {
            position += SystemClock.elapsedRealtime() - playStartRealtime;
        }
        if (durationMs != C.TIME_UNSET) {
            position = Math.min(position, durationMs);
        }
        return position;
    }

    @Override
    public int getBufferedPercentage() {
        // Buffering is all or nothing here; the library reports how much of the duration has been
        // buffered.
        return playbackState == STATE_READY || playbackState == STATE_ENDED ? 100 : 0;
    }

    public boolean isLoading() {
        // True only while buffering, whereas the library reports any ongoing source loading,
        // including while ready.
        return playbackState == STATE_BUFFERING;
    }

    // ---------------------------------------------------------------- internals

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyState();
        }
    }

    private void notifyState() {
        final boolean ready = playWhenReady;
        final int state = playbackState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) {
                    l.onPlayerStateChanged(ready, state);
                }
            }
        });
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (playbackState == STATE_READY && playWhenReady && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endOfMedia, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void onReachedEnd() {
        if (playbackState != STATE_READY || !playWhenReady) {
            return;
        }
        if (repeatMode != REPEAT_MODE_OFF) {
            positionMs = 0;
            playStartRealtime = SystemClock.elapsedRealtime();
            for (EventListener l : listeners) {
                l.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
            }
            scheduleEnd();
        } else {
            positionMs = durationMs;
            setPlaybackState(STATE_ENDED);
        }
    }

    private void maybeRenderFirstFrame() {
        if (!firstFrameRendered && surface != null && playbackState == STATE_READY && playWhenReady) {
            firstFrameRendered = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (VideoListener l : videoListeners) {
                        l.onRenderedFirstFrame();
                    }
                }
            });
        }
    }
}
