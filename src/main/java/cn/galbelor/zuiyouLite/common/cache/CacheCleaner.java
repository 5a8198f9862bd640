/*
 * Frees disk space by walking a fixed list of cache directories on a background AsyncTask, loading
 * every file into a shared FileCacheTrimmer, and deleting the oldest files once the total is large
 * enough. The static trimmer field also acts as a busy flag. trimCacheAsync sets it before the
 * task starts, and onPostExecute clears it, so a call made while a scan is running returns at
 * once. calculateCacheSize is a separate read-only path that sums directory sizes through
 * FileUtils and never touches the trimmer.
 */
package cn.galbelor.zuiyouLite.common.cache;

import android.os.AsyncTask;
import android.os.Build;

import cn.galbelor.base.util.FileUtils;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.memory.CommonEventRegistrar;

import com.solvevio.components.log.Logger;

import java.io.File;
import java.util.ArrayList;

public class CacheCleaner {

    private static FileCacheTrimmer trimmer;

    /**
     * Filled once by the static initializer, so the paths returned by the settings at class load
     * are the ones scanned from then on.
     */
    private static ArrayList<String> cacheDirs = new ArrayList<>();
    static {
        cacheDirs.add(CacheConfig.getCacheSettings().getImageCacheDir());
        cacheDirs.add(CacheConfig.getCacheSettings().getVideoCacheDir());
        cacheDirs.add(CacheConfig.getCacheSettings().getDownloadPath());
        cacheDirs.add(CommonEventRegistrar.getCacheDir());
        cacheDirs.add(CacheConfig.getCacheSettings().getTempDir());
    }

    /**
     * 获取清理的文件夹
     */
    public static ArrayList<String> getCacheDirs() {
        // Returns a fresh copy on each call, so a caller that edits the list does not change what
        // this class scans.
        ArrayList<String> startDirs = new ArrayList<>();
        startDirs.addAll(cacheDirs);

        return startDirs;
    }

    /**
     * 执行异步的缓存的清理工作
     */
    public static void trimCacheAsync() {
        // A non-null trimmer means a scan has started and its onPostExecute has not run yet, so an
        // overlapping request is dropped rather than queued.
        if (trimmer != null) return;

        trimmer = new FileCacheTrimmer();

        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    scanCacheDirs();
                    // Trims only when the scanned total reaches 200 MiB, then deletes down to 100
                    // MiB. For example, 250 MiB scanned removes oldest files until at most 100 MiB
                    // remain.
                    if (trimmer.totalSize >= 200 * 1024 * 1024) {
                        trimmer.trimTo(100 * 1024 * 1024);
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // onPostExecute runs on the main thread after doInBackground, and nulling the
                // field here re-arms trimCacheAsync.
                if (trimmer != null) {
                    trimmer.clear();
                }
                trimmer = null;
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            // From API 11 on, execute() runs tasks serially, so the thread pool is named so this
            // scan does not wait behind other AsyncTasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 计算空间大小并且保存
     */
    private static void scanCacheDirs() {
        // A single try wraps the whole loop, so an exception in one directory skips all the
        // directories after it.
        try {
            for (String dirPath:cacheDirs) {
                File dir = new File(dirPath);

                scanDirectory(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recurses depth-first and records each regular file with its size and modification time. The
     * trimmer must already exist, because FileEntry is an inner class created through it.
     */
    private static void scanDirectory(File dir) throws Exception {
        File[] files = dir.listFiles();
        // 目录不存在或不可读
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                scanDirectory(files[i]);
            } else {
                long size = files[i].length();
                FileCacheTrimmer.FileEntry fileEntry = trimmer.new FileEntry(files[i].getPath(), size, files[i].lastModified());

                trimmer.addFile(fileEntry);
            }
        }
    }

    /**
     * 计算缓存大小
     */
    public static long calculateCacheSize() {
        // An exception anywhere returns 0 rather than a partial sum.
        try {
            long totalSize = 0;
            for (String dirPath:cacheDirs) {
                File dir = new File(dirPath);
                totalSize += FileUtils.getSize(dir);
            }

            return totalSize;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("计算文件大小出错.");
        }
        return 0;
    }
}
