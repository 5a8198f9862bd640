/*
 * Runs every retriever job on one single-thread executor, so opening the file, each frame request
 * and the final release run one at a time in the order they were queued. Results go back to the
 * main thread through a Handler. Readiness is reported once the length is known, and each decoded
 * frame goes to its listener unless its ThumbTask was cancelled. release queues the retriever's
 * release behind pending work and then shuts the executor down.
 */
package cn.galbelor.zuiyouLite.ui.publish.edit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.galbelor.zuiyouLite.app.ErrorReporter;

/**
 * Reads a local video's length and frames (MediaMetadataRetriever) on a background thread and
 * hands the results back on the main thread.
 */
public class VideoThumbLoader {

    public interface OnPreparedListener {
        void onPrepared(VideoThumbLoader videoThumbLoader);
    }

    public interface OnThumbLoadedListener {
        /** bitmap is the frame scaled to the asked width, frame the frame as read. */
        void onLoaded(int startTime, Bitmap bitmap, Bitmap frame);
    }

    /** A pending frame request; cancel() keeps its result from being delivered. */
    public static class ThumbTask {
        /**
         * volatile because cancel() is called on the caller's thread while the worker and the main
         * thread read the flag.
         */
        private volatile boolean cancelled;

        public void cancel() {
            cancelled = true;
        }
    }

    private final String path;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaMetadataRetriever retriever;
    private OnPreparedListener preparedListener;
    /**
     * Written by the worker and read from other threads, hence volatile. It is 0 until the file
     * has been read, and stays 0 when reading failed.
     */
    private volatile int duration;
    private volatile boolean prepared;

    public VideoThumbLoader(String path) {
        this.path = path;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(VideoThumbLoader.this.path);
                    String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The metadata value is the length in ms as a decimal string. A missing value
                    // gives 0, and an unparsable one falls into the catch below, which also sets
                    // 0.
                    duration = value == null ? 0 : Integer.parseInt(value);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                    duration = 0;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // prepared is only set here on the main thread. A listener registered
                        // before this runs is notified here, and one registered afterwards is
                        // notified at once in setOnPreparedListener.
                        prepared = true;
                        if (preparedListener != null) {
                            preparedListener.onPrepared(VideoThumbLoader.this);
                        }
                    }
                });
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
        if (prepared && listener != null) {
            listener.onPrepared(this);
        }
    }

    /** Length of the video in ms, 0 when it could not be read. */
    public int getDuration() {
        return duration;
    }

    public ThumbTask loadThumb(final int timeMs, final int width, final OnThumbLoadedListener listener) {
        final ThumbTask task = new ThumbTask();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Cancellation is checked before the costly decode and again before delivery. A
                // null retriever means release already ran, so nothing is delivered.
                if (task.cancelled || retriever == null) {
                    return;
                }
                Bitmap frame = null;
                Bitmap scaled = null;
                try {
                    // The retriever takes microseconds, hence the × 1000. CLOSEST_SYNC returns the
                    // nearest key frame rather than the frame at the exact time.
                    frame = retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame != null && width > 0 && frame.getWidth() > 0) {
                        // Keeps the aspect ratio: a 1920 × 1080 frame asked for at 200 px wide
                        // becomes 200 × 112.
                        int height = Math.max(1, frame.getHeight() * width / frame.getWidth());
                        scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                // If scaling was skipped or failed, the raw frame is passed as both bitmaps. Both
                // are null when decoding failed.
                final Bitmap result = scaled != null ? scaled : frame;
                final Bitmap raw = frame;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!task.cancelled && listener != null) {
                            listener.onLoaded(timeMs, result, raw);
                        }
                    }
                });
            }
        });
        return task;
    }

    public void release() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                    retriever = null;
                }
            }
        });
        // After shutdown the executor refuses new work, so loadThumb must not be called after
        // release. Tasks queued earlier still run before the release job.
        executor.shutdown();
    }
}
