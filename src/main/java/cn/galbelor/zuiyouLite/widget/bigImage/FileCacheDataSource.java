/*
 * Subscribes to a Fresco data source of pooled encoded bytes and, once the source finishes, writes
 * those bytes to a file in the configured cache directory, named by a hash of the URI. Subclasses
 * receive percentage progress through onProgress until the download is marked finished. After that
 * they get either onDownloaded with the written file or onFailed with the cause. The finished flag
 * is shared by the progress callback and the result and failure paths, so progress stops being
 * forwarded once either outcome is delivered.
 */
package cn.galbelor.zuiyouLite.widget.bigImage;

import android.net.Uri;
import android.os.Build;
import android.system.ErrnoException;
import android.text.TextUtils;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.StringHashUtils;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheCleaner;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileCacheDataSource extends BaseDataSubscriber<CloseableReference<PooledByteBuffer>> {

    private Uri uri;
    /**
     * Volatile so that a value set in the result or failure callback is seen by progress callbacks
     * running on another thread.
     */
    private volatile boolean finished;
    private String cacheDir;
    private File cacheFile;

    protected FileCacheDataSource(Uri uri) {
        // Read once at construction; if it is empty, the app's own cache directory is used when
        // the result is written.
        this.cacheDir = CacheConfig.getCacheSettings().getCacheDir();
        this.uri = uri;
    }

    @Override
    public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        if (!finished) {
            // getProgress is a fraction from 0 to 1, so 0.42 becomes 42; the cast truncates, so
            // 0.999 gives 99.
            int progress = (int) (dataSource.getProgress() * 100);
            onProgress(progress);
        }
    }

    @Override
    protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        // Intermediate results are ignored; only the final result of the source is written to
        // disk.
        if (!dataSource.isFinished()) {
            return;
        }
        CloseableReference<PooledByteBuffer> result = dataSource.getResult();
        if (result == null) {
            return;
        }

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            if (TextUtils.isEmpty(cacheDir)) {
                cacheDir = BaseApplication.getAppContext().getCacheDir().getAbsolutePath();
            }
            File cacheRoot = new File(cacheDir);
            try {
                if (!cacheRoot.exists()) {
                    FileUtils.forceMkdir(cacheRoot);
                }
            } catch (IOException e) {
                // If the configured directory cannot be created, the bytes go to the app's cache
                // directory instead.
                cacheRoot = BaseApplication.getAppContext().getCacheDir();
            }

            is = new PooledByteBufferInputStream(result.get());
            // The name depends only on the full URI string, so repeated downloads of one URI reuse
            // one file name and replace the earlier file.
            cacheFile = new File(cacheRoot, StringHashUtils.hash(uri.toString()));
            try {
                // An existing file is deleted here, and a missing one is created; the
                // FileOutputStream below creates the file again in either case.
                if (cacheFile.exists()) {
                    FileUtils.forceDelete(cacheFile);
                } else {
                    cacheFile.createNewFile();
                }
            } catch (IOException e) {
                // If deleting or creating fails, the file is placed in the app cache directory
                // instead; a second failure here reaches the outer catch and ends in onFailed.
                cacheFile = new File(BaseApplication.getAppContext().getCacheDir(), StringHashUtils.hash(uri.toString()));
                cacheFile.createNewFile();
            }
            fos = new FileOutputStream(cacheFile);
            StreamUtils.copy(is, fos);

            // Marked before the callback so that no progress update is forwarded once onDownloaded
            // has run.
            finished = true;
            onDownloaded(cacheFile);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            onFailed(e);
            // ErrnoException exists only from API 21, so the level check comes first; an OS-level
            // error here starts an asynchronous cache trim.
            if (Build.VERSION.SDK_INT >= 21 && e instanceof ErrnoException) {
                CacheCleaner.trimCacheAsync();
            }
        } finally {
            StreamUtils.closeQuietly(is);
            StreamUtils.closeQuietly(fos);
            // The streams and the pooled buffer reference are released on success and on failure;
            // closing the reference returns the pooled memory.
            CloseableReference.closeSafely(result);
        }
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        // Stops further progress forwarding; a null source still yields a failure callback, only
        // without a cause attached.
        finished = true;
        if (dataSource == null) {
            onFailed(new RuntimeException("onFailureImpl"));
        } else {
            onFailed(new RuntimeException("onFailureImpl", dataSource.getFailureCause()));
        }
    }

    protected abstract void onProgress(int progress);

    protected abstract void onDownloaded(File cacheFile);

    protected abstract void onFailed(Throwable t);

}
