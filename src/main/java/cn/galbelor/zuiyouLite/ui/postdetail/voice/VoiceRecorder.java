/*
 * Records one AAC clip from the microphone into a new file under the app cache's "voice" folder.
 * start() prepares and starts a MediaRecorder and begins a main-thread loop that reports progress
 * every PROGRESS_INTERVAL ms. stop() is called by the caller, or by the loop once MAX_DURATION
 * seconds have passed; it releases the recorder and hands the listener one result. A non-null
 * recorder means a recording is under way: start() refuses to begin another, and stop() acts only
 * then.
 */
package cn.galbelor.zuiyouLite.ui.postdetail.voice;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.data.post.AudioBean;

/**
 * Records one voice clip for a comment through MediaRecorder, at most getMaxDuration()
 * seconds; the clip is handed to the listener when recording stops.
 */
public class VoiceRecorder {

    /**
     * Longest clip, in seconds.
     */
    private static final int MAX_DURATION = 60;
    private static final int PROGRESS_INTERVAL = 200;
    private static VoiceRecorder instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private RecordListener listener;
    private String path;
    /**
     * Taken from elapsedRealtime, so changes to the wall clock do not alter the measured length.
     */
    private long startTime;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            // At 60000 ms the loop stops the recording itself, which ends in onRecordReady.
            if (elapsed >= MAX_DURATION * 1000L) {
                stop();
                return;
            }
            if (listener != null) {
                // Example: 15000 ms elapsed gives (15, 0.25).
                listener.onRecordProgress((int) (elapsed / 1000), elapsed / (MAX_DURATION * 1000f));
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public static synchronized VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    public int getMaxDuration() {
        return MAX_DURATION;
    }

    /**
     * Returns false (and tells the listener) when the recorder cannot start.
     */
    public boolean start(RecordListener recordListener) {
        // Already recording: returns false without calling this listener.
        if (recorder != null) {
            return false;
        }
        listener = recordListener;
        File dir = new File(BaseApplication.getAppContext().getCacheDir(), "voice");
        dir.mkdirs();
        // The millisecond timestamp in the name gives each recording its own file.
        path = new File(dir, "voice_" + System.currentTimeMillis() + ".aac").getAbsolutePath();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Releases the half-set-up recorder so a later start() is not refused; the listener
            // then gets the exception.
            releaseRecorder();
            if (listener != null) {
                listener.onRecordError(e);
            }
            return false;
        }
        // Timing starts only once recording has actually begun.
        startTime = SystemClock.elapsedRealtime();
        handler.post(progressTask);
        return true;
    }

    /** Ends the recording and hands the clip (path, seconds) to the listener. */
    public void stop() {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(progressTask);
        // Whole seconds, truncated: 2900 ms gives 2. The value is capped at MAX_DURATION below.
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        boolean ok = true;
        try {
            recorder.stop();
        } catch (Exception e) {
            // If stopping fails, the listener receives null instead of a clip.
            ok = false;
        }
        releaseRecorder();
        RecordListener l = listener;
        // Cleared before the callback, so each recording is reported once, and a start() made from
        // inside the callback keeps its own listener.
        listener = null;
        if (l != null) {
            l.onRecordReady(ok ? new AudioBean(0, Math.min(seconds, MAX_DURATION), path) : null);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
