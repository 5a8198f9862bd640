/*
 * Keeps one loader for the process, built with the application context. download() cancels any
 * download under the same id and fetches the encoded image through Fresco's pipeline. It records
 * the DataSource by id and subscribes a FileCacheDataSource, whose overridden hooks forward
 * progress, the cache file or the error to the callbacks. A finished or failed download removes
 * its own entry, and cancel() takes the entry out and closes it. Callbacks run on the thread that
 * delivers the result, through CallerThreadExecutor, not necessarily the main thread.
 */
package cn.galbelor.zuiyouLite.widget.bigImage;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

/**
 * Downloads an image through Fresco's pipeline into the file cache. A new download with the
 * same request id cancels the earlier one.
 */
public class BigImageLoader {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built loader.
     */
    private static volatile BigImageLoader instance;

    private final Context context;
    private final SparseArray<DataSource<CloseableReference<PooledByteBuffer>>> requests = new SparseArray<>();

    private BigImageLoader(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static BigImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (BigImageLoader.class) {
                if (instance == null) {
                    instance = new BigImageLoader(context);
                }
            }
        }
        return instance;
    }

    public void download(final int requestId, Uri uri, final DownloadCallbacks callback) {
        cancel(requestId);
        DataSource<CloseableReference<PooledByteBuffer>> source =
                Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(uri), context);
        // The map is locked because results can remove entries from another thread.
        synchronized (requests) {
            requests.put(requestId, source);
        }
        source.subscribe(new FileCacheDataSource(uri) {
            @Override
            protected void onProgress(int progress) {
                callback.onProgress(progress);
            }

            @Override
            protected void onDownloaded(File cacheFile) {
                // Removing before the callback means a download with the same id started from
                // inside the callback keeps its entry.
                remove(requestId);
                callback.onSuccess(cacheFile);
            }

            @Override
            protected void onFailed(Throwable t) {
                remove(requestId);
                callback.onFailure(t);
            }
        }, CallerThreadExecutor.getInstance());
    }

    public void cancel(int requestId) {
        DataSource<CloseableReference<PooledByteBuffer>> source;
        synchronized (requests) {
            source = requests.get(requestId);
            // The lookup and removal share one lock, and close() runs outside it.
            requests.remove(requestId);
        }
        if (source != null) {
            source.close();
        }
    }

    private void remove(int requestId) {
        synchronized (requests) {
            requests.remove(requestId);
        }
    }
}
