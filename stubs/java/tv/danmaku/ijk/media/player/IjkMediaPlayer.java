// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer, a native player): decodes nothing; prepareAsync,
// start, pause, seekTo and the clock move it through prepared/playing/paused/completed and call its listeners on the
// main thread.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public final class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int SDL_FCC_RV16 = 0x36315652;
    public static final int SDL_FCC_RV32 = 0x32335652;

    /** How long the stand-in plays a source for: the real length is only known to a decoder. */
    public static final long STAND_IN_DURATION_MS = 10000;

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_END = 7;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private int state = STATE_IDLE;
    private String dataSource;
    private Surface surface;
    private boolean looping;
    private long durationMs;
    private long positionMs;
    private long startRealtime;
    private boolean renderingStarted;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnTimedTextListener onTimedTextListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_STARTED) {
                return;
            }
            if (looping) {
                positionMs = 0;
                startRealtime = SystemClock.elapsedRealtime();
                scheduleCompletion();
                return;
            }
            positionMs = durationMs;
            state = STATE_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public IjkMediaPlayer() {
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setDataSource(String path) {
        if (state != STATE_IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        dataSource = path;
        state = STATE_INITIALIZED;
    }

    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() {
        if (state != STATE_INITIALIZED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = STATE_PREPARING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != STATE_PREPARING) {
                    return;
                }
                if (TextUtils.isEmpty(dataSource)) {
                    state = STATE_IDLE;
                    if (onErrorListener != null) {
                        onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    }
                    return;
                }
                durationMs = STAND_IN_DURATION_MS;
                state = STATE_PREPARED;
                // Buffering is reported as 100 at once, with no loading, whereas ijkplayer reports
                // progress as the stream buffers.
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
                Object startOnPrepared = options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared");
                if (state == STATE_PREPARED && !(startOnPrepared instanceof Long && (Long) startOnPrepared == 0L)) {
                    start();
                }
            }
        });
    }

    @Override
    public void start() {
        if (state != STATE_PREPARED && state != STATE_PAUSED && state != STATE_COMPLETED && state != STATE_STARTED) {
            return;
        }
        if (state == STATE_COMPLETED) {
            positionMs = 0;
        }
        if (state != STATE_STARTED) {
            state = STATE_STARTED;
            startRealtime = SystemClock.elapsedRealtime();
            scheduleCompletion();
        }
        maybeStartRendering();
    }

    @Override
    public void pause() {
        if (state == STATE_STARTED) {
            positionMs = getCurrentPosition();
            state = STATE_PAUSED;
            handler.removeCallbacks(completion);
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacks(completion);
        positionMs = getCurrentPosition();
        if (state != STATE_IDLE && state != STATE_END) {
            state = STATE_INITIALIZED;
        }
    }

    @Override
    public void seekTo(long msec) {
        if (state < STATE_PREPARED || state == STATE_END) {
            return;
        }
        positionMs = Math.max(0, Math.min(msec, durationMs));
        startRealtime = SystemClock.elapsedRealtime();
        if (state == STATE_COMPLETED) {
            state = STATE_PAUSED;
        }
        scheduleCompletion();
        // The seek-complete callback comes on the next main-loop turn with nothing read. ijkplayer
        // calls it after the native player has sought in the stream.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        dataSource = null;
        durationMs = 0;
        positionMs = 0;
        renderingStarted = false;
    }

    @Override
    public void release() {
        reset();
        state = STATE_END;
        surface = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onTimedTextListener = null;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_STARTED;
    }

    @Override
    public boolean isPlayable() {
        return state >= STATE_PREPARED && state != STATE_END;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (state == STATE_STARTED) {
            position += SystemClock.elapsedRealtime() - startRealtime;
        }
        return Math.min(position, durationMs);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    /** Nothing is decoded, so the video size is not known. */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        maybeStartRendering();
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (state == STATE_STARTED) {
            // Completion is a timer for the rest of the fixed duration, by the elapsed-realtime
            // clock. Example: at 4000 ms of 10000 it fires 6000 ms later. ijkplayer completes when
            // decoding reaches the end of the media.
            handler.postDelayed(completion, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void maybeStartRendering() {
        if (!renderingStarted && surface != null && state == STATE_STARTED) {
            renderingStarted = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener != null) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        // Never called here. ijkplayer calls it when the source carries timed text.
        onTimedTextListener = listener;
    }
}
