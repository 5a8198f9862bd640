/*
 * Starts, pauses, resumes and deletes APK downloads through FileDownloader, keyed by an id derived
 * from the URL. Each URL maps to one shared ApkDownloadListener in tasksByUrl, and callers attach
 * their DownloadListener2 callbacks to it; startDownload and resume both reuse that listener and
 * record it in currentTask. Files are stored in the cache APK directory under a name normalised by
 * buildFileName. Manual start and pause also notify AutoDownloadManager, while calls flagged auto
 * skip that step. A second map, tasksById, holds ad-linked DownloadTask records that can be looked
 * up by id or by package.
 */
package cn.galbelor.zuiyouLite.download;

import android.text.TextUtils;

import com.solvevio.advertisement.selfsupport.InMobiAdInfo;
import com.liulishuo.filedownloader.FileDownloader;

import cn.galbelor.base.util.StringHashUtils;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.download.autodownload.AutoDownloadManager;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    /**
     * Callback set fed by ApkDownloadListener and also called directly by resume; the boolean
     * results are never read in this file.
     */
    public interface DownloadListener2 {
        boolean onProgress(int id, long soFarBytes, long totalBytes, int percent);

        boolean onCompleted(int id);

        boolean onDownloading(int id, long soFarBytes, long totalBytes, int percent);

        boolean onRetry(int id, long soFarBytes, long totalBytes, int percent);

        boolean onPending(int id);

        boolean onError(int id, Throwable e);
    }

    /**
     * One listener per URL, so repeated start or resume calls add callbacks to the same object
     * instead of creating another; entries leave only through removeListener, once a task has no
     * listeners left.
     */
    private static ConcurrentHashMap<String, ApkDownloadListener> tasksByUrl = new ConcurrentHashMap<>();

    /**
     * Ad-linked tasks keyed by the URL-derived id; putTask keeps the first record stored for an
     * id.
     */
    private static ConcurrentHashMap<Long, DownloadTask> tasksById = new ConcurrentHashMap<>();

    private static ApkDownloadListener currentTask;

    /**
     * Returns the existing listener for the URL, or else creates and registers one under fileName;
     * a later call with a different name keeps the first listener and its name.
     */
    private static ApkDownloadListener obtainTask(String url, String fileName) {
        if (tasksByUrl.get(url) != null) {
            return tasksByUrl.get(url);
        } else {
            ApkDownloadListener listener = new ApkDownloadListener(url, fileName);
            tasksByUrl.put(url, listener);
            return listener;
        }
    }

    /**
     * An empty or null name falls back to a hash of the URL. A name without the .apk suffix is
     * trimmed and then suffixed, so "game " becomes "game.apk". A name that already ends in ".apk"
     * is returned untrimmed.
     */
    private static String buildFileName(String url, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = StringHashUtils.hash(url) + ".apk";
        } else {
            if (!fileName.endsWith(".apk")) {
                fileName = fileName.trim() + ".apk";
            }
        }
        return fileName;
    }

    public static void download(String url, String fileName, DownloadListener2 l) {
        startDownload(url, fileName, l, false);
    }

    /**
     * auto marks calls made on the auto-download path; only calls with auto false register the URL
     * with AutoDownloadManager.
     */
    public static void startDownload(String url, String fileName, DownloadListener2 l, boolean auto) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        int taskId = DownloadHelper.getTaskId(url);

        String apkName = buildFileName(url, fileName);

        File targetPath = new File(CacheConfig.getCacheSettings().getApkDir(), apkName);
        String absoluteFilePath = targetPath.getAbsolutePath();
        // The status is read by URL and path first, so a finished download whose file still exists
        // goes straight to installAfterDownload without a new request.
        byte status = FileDownloader.getImpl().getStatus(url, absoluteFilePath);

        // currentTask is overwritten on every start and resume, so it always holds the most
        // recently used listener.
        currentTask = obtainTask(url, apkName);
        if (l != null) {
            currentTask.addListener(l);
        }

        //已下载完成且文件存在，直接返回
        if (status == -3 && targetPath.exists()) {
            currentTask.installAfterDownload(taskId, targetPath.getAbsolutePath());
            return;
        }

        DownloadHelper.downloadApkWithListener(url, fileName, currentTask);

        //非自动下载时通知自动下载管理器
        if (!auto)
            AutoDownloadManager.getInstance().addTask(url);

    }

    public static void pause(String url) {
        pauseTask(url, false);
    }

    /**
     * Pausing goes by the id derived from the URL, so it needs no stored listener.
     */
    public static void pauseTask(String url, boolean auto) {
        int id = DownloadHelper.getTaskId(url);
        FileDownloader.getImpl().pause(id);
        //非自动暂停时通知自动下载管理器
        if (!auto)
            AutoDownloadManager.getInstance().pauseTask(url);
    }

    /**
     * Reattaches a caller to a download. The listener is added and the caller gets an immediate
     * state callback (error, completion or current progress). The shared listener then replaces
     * whatever FileDownloader held for this id.
     */
    public static void resume(String url, String fileName, DownloadListener2 l) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        fileName = buildFileName(url, fileName);

        File targetPath = new File(CacheConfig.getCacheSettings().getApkDir(), fileName);

        int taskId = DownloadHelper.getTaskId(url);

        byte status = FileDownloader.getImpl().getStatus(taskId, targetPath.getAbsolutePath());

        currentTask = obtainTask(url, fileName);

        currentTask.addListener(l);

        // 已完成
        if (status == -3) {
            // 文件不存在，处理为失败
            if (!targetPath.exists()) {
                if (null != l) {
                    l.onError(taskId, new Throwable("已下载文件不存在"));
                }
                // 清除该任务的下载数据
                DownloadStore store = DownloadHelper.getManager();
                if (null != store) {
                    // Both the task row and its connection records are dropped, so the stored
                    // completed state for this id does not remain.
                    store.getDatabase().remove(taskId);
                    store.getDatabase().removeConnections(taskId);
                }
            } else {
                if (l != null) {
                    l.onCompleted(taskId);
                }
            }
            FileDownloader.getImpl().replaceListener(taskId, currentTask);
        } else {
            // 下载中，回调当前进度
            if (status == 3) {
                long total = FileDownloader.getImpl().getTotal(taskId);
                long current = FileDownloader.getImpl().getSoFar(taskId);
                if (total != 0 && current != 0) {
                    // Example: 25 of 200 bytes gives 12.5, which is passed as 12 after the int
                    // cast. A zero total or zero progress skips the callback and avoids dividing
                    // by zero.
                    float progress = (float) current * 100f / total;
                    if (l != null) {
                        l.onProgress(taskId, current, total, (int) progress);
                    }
                }
            }
            FileDownloader.getImpl().replaceListener(taskId, currentTask);
        }

    }

    public static int toTaskId(String url) {
        return DownloadHelper.getTaskId(url);
    }

    /**
     * Scans each URL's listener and stops at the first one that held this callback; that URL's
     * entry is dropped once no callbacks remain.
     */
    public static void removeListener(DownloadListener2 listener) {
        if (listener != null) {
            Iterator<Map.Entry<String, ApkDownloadListener>> iterator = tasksByUrl.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ApkDownloadListener> next = iterator.next();
                String url = next.getKey();
                ApkDownloadListener task = next.getValue();
                if (task.removeListener(listener)) {
                    if (!task.hasListeners())
                        iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Links a download to its ad record and target file path through the same URL-derived id that
     * FileDownloader uses.
     */
    public static class DownloadTask {
        long taskId;
        String url;
        String filePath;
        InMobiAdInfo adInfo;

        public DownloadTask(String url, InMobiAdInfo adInfo, String filePath) {
            this.taskId = DownloadHelper.getTaskId(url);
            this.filePath = filePath;
            this.url = url;
            this.adInfo = adInfo;
        }
    }

    /**
     * Tries FileDownloader's clear first. If that fails, it falls back to removing the database
     * row and deleting both the target file and its temp file, and counts that as deleted. On
     * success, every listener whose URL maps to taskId gets an error, so attached callbacks learn
     * of the deletion.
     */
    public static boolean deleteTask(int taskId, String filePath) {
        boolean deleted = true == FileDownloader.getImpl().clear(taskId, filePath);
        if (!deleted) {
            boolean removedFromDatabase = null != DownloadHelper.getManager() && true == DownloadHelper.getManager().getDatabase().remove(taskId);
            if (removedFromDatabase) {
                File f = new File(filePath);
                if (f.exists()) f.delete();
                File tempFile = new File(com.liulishuo.filedownloader.util.FileDownloadUtils.getTempPath(filePath));
                if (tempFile.exists()) tempFile.delete();
                deleted = true;
            }
        }
        if (deleted) {
            for (Map.Entry<String, ApkDownloadListener> entry : tasksByUrl.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())
                        && entry.getValue() != null
                        &&
                        toTaskId(entry.getKey()) == taskId) {
                    entry.getValue().notifyError(taskId, new Throwable("任务手动删除"));
                }
            }
        }
        return deleted;
    }

    /**
     * 预判任务是否存在，不存在则添加
     */
    public static void putTask(DownloadTask task) {
        if (task == null) return;
        if (!tasksById.containsKey(task.taskId)) {
            tasksById.put(task.taskId, task);
        }
    }

    /**
     * 获取任务
     */
    public static DownloadTask getTaskById(long taskId) {
        return tasksById.containsKey(taskId) ? tasksById.get(taskId) : null;
    }


    /**
     * 根据 "package:" + 包名 获取任务
     */
    public static DownloadTask findTaskByPackage(String pakName) {
        // Linear scan over every task; the argument must include the "package:" prefix, e.g.
        // "package:com.example.app", to match.
        for (Map.Entry<Long, DownloadTask> entry : tasksById.entrySet()) {
            if (("package:" + entry.getValue().adInfo.pkg_name).equals(pakName))
                return entry.getValue();
        }
        return null;
    }

}
