/*
 * Deletes cache files under a list of directories on a background thread, recursing into
 * subdirectories, then notifies an optional listener on the main thread. The cutoff is fixed when
 * the task is constructed, not when it runs. Only files are deleted, never directories.
 */
package cn.galbelor.zuiyouLite.cache;

import android.os.AsyncTask;

import com.solvevio.components.log.Logger;

import java.io.File;
import java.util.ArrayList;

public class CacheCleanTask extends AsyncTask<Void, Void, Void> {
    private final ArrayList<String> paths;
    // 早于这个时间修改的文件会被删除
    private final long cutoffTime;
    private final long maxAge;
    private OnFinishListener onFinishListener;

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public CacheCleanTask(ArrayList<String> paths, long age) {
        this.paths = paths;
        // With age 3600000 and a current time of T, the cutoff is T minus 3600000, so a file last
        // modified two hours before T is deleted.
        this.cutoffTime = System.currentTimeMillis() - age;
        this.maxAge = age;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Any exception abandons the remaining paths without reporting, and onPostExecute still
        // runs.
        try {
            if (paths != null && !paths.isEmpty()) {
                for (String cachePath : paths) {
                    File cacheDir = new File(cachePath);
                    deleteExpired(cacheDir);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void deleteExpired(File dir) {
        File files[] = dir.listFiles();
        // listFiles returns null for a missing path, a non-directory or an I/O error, so such
        // paths are skipped.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) { // 循环递归
                deleteExpired(file);
            } else {
                // An age of zero or less deletes every file regardless of its modification time.
                if (maxAge <= 0) {
                    // 未设置有效期时全部删除
                    file.delete();
                } else {
                    if (file.lastModified() < cutoffTime) {
                        Logger.log("delete expire file: " + file.getPath());
                        file.delete();
                    }
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The listener must be set before the task finishes, or no callback is made.
        if (onFinishListener != null) {
            onFinishListener.onFinish();
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
