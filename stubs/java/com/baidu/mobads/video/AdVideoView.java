// Stand-in for the Baidu ad SDK (com.baidu.mobads.video.AdVideoView): decodes nothing; prepare/play/pause/resume/stop and the clock move it through its
// states and it calls its listener on the main thread.
package com.baidu.mobads.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdVideoView extends FrameLayout {

    /** How long the stand-in plays a video for: the real length is only known to a decoder. */
    public static final long STAND_IN_DURATION_MS = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdVideoListener listener;
    private String url;
    private boolean prepared;
    private boolean playing;
    private boolean mute;
    private boolean inForeground = true;
    private long positionMs;
    private long startRealtime;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                positionMs = STAND_IN_DURATION_MS;
                playing = false;
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }
        }
    };

    public AdVideoView(Context context) {
        super(context);
    }

    public void setVideoListener(AdVideoListener listener) {
        this.listener = listener;
    }

    public void prepare(String url) {
        this.url = url;
        prepared = false;
        positionMs = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(AdVideoView.this.url)) {
                    if (listener != null) {
                        listener.onVideoError();
                    }
                    return;
                }
                prepared = true;
                if (listener != null) {
                    listener.onVideoPrepared();
                }
            }
        });
    }

    public void play(String url) {
        if (!TextUtils.equals(this.url, url)) {
            this.url = url;
            positionMs = 0;
        }
        prepared = !TextUtils.isEmpty(url);
        if (!prepared) {
            if (listener != null) {
                listener.onVideoError();
            }
            return;
        }
        start();
    }

    private void start() {
        if (playing) {
            return;
        }
        playing = true;
        startRealtime = SystemClock.elapsedRealtime();
        handler.postDelayed(completion, Math.max(0, STAND_IN_DURATION_MS - positionMs));
        if (listener != null) {
            listener.onVideoStart();
        }
    }

    public void pause() {
        if (playing) {
            positionMs = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
            if (listener != null) {
                listener.onVideoPause();
            }
        }
    }

    public void resume() {
        if (prepared && !playing && positionMs < STAND_IN_DURATION_MS) {
            start();
        }
    }

    public void stop() {
        handler.removeCallbacks(completion);
        playing = false;
        positionMs = 0;
    }

    public void reset() {
        stop();
        prepared = false;
        url = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (playing) {
            position += SystemClock.elapsedRealtime() - startRealtime;
        }
        return Math.min(position, STAND_IN_DURATION_MS);
    }

    public long getDuration() {
        return prepared ? STAND_IN_DURATION_MS : 0;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }
}
