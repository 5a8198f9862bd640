/*
 * Relays the download library's lifecycle callbacks for an APK download to weakly held
 * DownloadListener2 observers, shows the download's status notification, and reports ad tracking
 * events for tasks that carry ad info. The library calls progress, paused, error and completed;
 * each one maps to a notify method that fans out to the observers. Completion hands the file to
 * the system installer and reports install-ready only if that activity could be started. A failure
 * increments the auto-download retry count for the url and posts a notification whose tap
 * broadcasts a retry to DownloadReceiver.
 */
package cn.galbelor.zuiyouLite.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.ad.tracking.AdTrackerFactory;
import cn.galbelor.zuiyouLite.common.network.NetworkMonitor;
import cn.galbelor.zuiyouLite.download.autodownload.AutoDownloadManager;

import com.solvevio.components.log.Logger;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApkDownloadListener extends FileDownloadNotificationListener {

    private String url;
    private String title;
    /**
     * Static, so it is shared by every instance and keyed by the library's task id. Entries are
     * only ever put, never removed, so an id keeps its "start announced" mark for as long as the
     * process lives.
     */
    private static Map<Integer, Boolean> completedIds = new ConcurrentHashMap<>();
    /**
     * Observers are held through WeakReference so that registering here does not keep them alive.
     * References whose target has been collected are pruned the next time removeListener runs.
     */
    private List<WeakReference<DownloadManager.DownloadListener2>> listeners = Collections.synchronizedList(new ArrayList<WeakReference<DownloadManager.DownloadListener2>>());
    /**
     * The url and title come from the caller, not from the task, so the retry intent and the
     * AutoDownloadManager calls use the url this listener was built with.
     */
    public ApkDownloadListener(String url, String title) {
        super(DownloadHelper.getListeners());
        this.url = url;
        this.title = title;
    }

    /**
     * Returning false here and in disableNotification leaves the library's own notification
     * handling in effect for every task.
     */
    @Override
    protected boolean interceptCancel(BaseDownloadTask task, BaseNotificationItem notificationItem) {
        return false;
    }

    @Override
    protected BaseNotificationItem create(BaseDownloadTask task) {
        // An empty or null title falls back to a fixed display name, so the notification never
        // shows a blank title.
        final ApkDownloadNotification notification = new ApkDownloadNotification(task.getId(),
                TextUtils.isEmpty(title) ? "皮皮搞笑" : title, "", true);
        return notification;
    }

    @Override
    public void addNotificationItem(BaseDownloadTask task) {
        super.addNotificationItem(task);
    }

    @Override
    public void destroyNotification(BaseDownloadTask task) {
        super.destroyNotification(task);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        super.error(task, e);
        Logger.e(e);
        Logger.e("adApkDownload", "---" + task.getUrl() + "---" + e.getMessage());
        // The retry count is keyed by the listener's own url, which lets AutoDownloadManager track
        // attempts per requested address.
        AutoDownloadManager.getInstance().incrementTaskRetry(url);
        //notify failed
        notifyError(task.getId(), e);
        // The task id doubles as the notification id, so this failure notification replaces the
        // progress notification that the library showed for the same task.
        DownloadHelper.showNotification(task.getId(), (TextUtils.isEmpty(title) ? "应用" : title) + "下载失败", "点击重试", url, createRetryIntent());
    }

    /**
     * The request code comes from the current time cut to int, so each retry PendingIntent gets
     * its own code. Download type 2 tells DownloadReceiver to restart the task through
     * DownloadManager.download with the same url and title.
     */
    private PendingIntent createRetryIntent() {
        Intent intent = new Intent(BaseApplication.getAppContext(), DownloadReceiver.class);
        intent.setAction("cn.melsania.download.retry");
        intent.putExtra("download_url", url);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("download_title", title);
        }
        intent.putExtra("download_type", 2);
        return PendingIntent.getBroadcast(BaseApplication.getAppContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected boolean disableNotification(BaseDownloadTask task) {
        return false;
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.pending(task, soFarBytes, totalBytes);
        DownloadHelper.showNotification(task.getId(), (TextUtils.isEmpty(title) ? "应用" : title) + "下载pending", "点击重试", url, createRetryIntent());
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.progress(task, soFarBytes, totalBytes);
        // The percentage is computed in float before it is truncated, for example 512 of 2048
        // bytes gives 25.0 and then 25. Integer division of 512*100 by 2048 would also give 25,
        // but smaller ratios would lose precision differently.
        float progress = ((float) soFarBytes) * 100 / totalBytes;
        //notify progresses
        notifyProgress(task.getId(), soFarBytes, totalBytes, (int) progress);
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.paused(task, soFarBytes, totalBytes);
        float progress = ((float) soFarBytes) * 100 / totalBytes;
        //notify pause
        notifyPaused(task.getId(), soFarBytes, totalBytes, (int) progress);
    }

    @Override
    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
        super.retry(task, ex, retryingTimes, soFarBytes);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        super.completed(task);
        // A finished task is dropped from auto-download tracking before the observers hear about
        // it.
        AutoDownloadManager.getInstance().removeTask(url);
        //notify done
        notifyDone(task.getId());
        ToastUtil.show("下载完成");
        // only report the install step when the installer could be started
        if (installApk(BaseApplication.getAppContext(), new File(task.getTargetFilePath()))) {
            notifyInstallReady(task.getId());
        }
    }

    /**
     * Runs the same completion path as completed() for a file that is already on disk, without a
     * library task: observers are told it is done, then the installer is started.
     */
    protected void installAfterDownload(int taskId, String filePath) {
        notifyDone(taskId);
        if (installApk(BaseApplication.getAppContext(), new File(filePath))) {
            notifyInstallReady(taskId);
        }
    }

    /**
     * Returns true only when startActivity succeeded. Any exception, such as a file that the
     * FileProvider paths do not cover or no activity to handle the intent, is logged and turned
     * into false.
     */
    private boolean installApk(Context context, File apkFile) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(
                        context,
                        "com.tiantiankan.video.fileprovider",
                        apkFile);
                Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                install.setData(contentUri);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            } else {
                Uri uri = Uri.fromFile(apkFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e);
        }
        return false;
    }

    /**
     * Any existing entry for the same listener is removed first, so adding it twice still leaves
     * one reference and a single callback per event.
     */
    public void addListener(DownloadManager.DownloadListener2 listener) {
        if (listener != null) {
            removeListener(listener);
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Matches by identity and also drops cleared references, so it can return true even when the
     * given listener was never registered but stale entries were found.
     */
    public boolean removeListener(DownloadManager.DownloadListener2 listener) {
        boolean removed = false;
        if (listeners != null && !listeners.isEmpty()) {
            Iterator<WeakReference<DownloadManager.DownloadListener2>> iterator = listeners.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    DownloadManager.DownloadListener2 temp = iterator.next().get();
                    if (temp == listener || temp == null) {
                        iterator.remove();
                        removed = true;
                    }
                }
            }
        }
        return removed;
    }

    /**
     * Counts cleared references as well, so this can be true while no live observer remains.
     */
    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    public void notifyDone(int id) {
        if (listeners != null) {
            // Each notify method iterates over a snapshot, so an observer may add or remove
            // listeners from inside its callback without disturbing the loop.
            List<WeakReference<DownloadManager.DownloadListener2>> temp = new ArrayList<>();
            temp.addAll(listeners);
            for (WeakReference<DownloadManager.DownloadListener2> ref : temp) {
                DownloadManager.DownloadListener2 l = ref.get();
                if (l != null) {
                    l.onCompleted(id);
                }
            }
        }
        // Ad tracking runs whether or not any observer is registered, using the DownloadManager
        // task that shares this id.
        DownloadManager.DownloadTask task = DownloadManager.getTaskById(id);
        if (task != null && task.adInfo != null) {
            AdTrackerFactory.createTracker(task.adInfo.dsp_name).onDownloadEnd(task.adInfo, task.filePath);
        }
    }

    /**
     * Observers receive this as onPending. The ad tracker records it as an install event.
     */
    public void notifyInstallReady(int id) {
        if (listeners != null) {
            ToastUtil.show("下载完成");
            List<WeakReference<DownloadManager.DownloadListener2>> temp = new ArrayList<>();
            temp.addAll(listeners);
            for (WeakReference<DownloadManager.DownloadListener2> ref : temp) {
                DownloadManager.DownloadListener2 l = ref.get();
                if (l != null) {
                    l.onPending(id);
                }
            }
        }
        DownloadManager.DownloadTask task = DownloadManager.getTaskById(id);
        if (task != null && task.adInfo != null) {
            AdTrackerFactory.createTracker(task.adInfo.dsp_name).onInstall(task.adInfo, task.filePath);
        }
    }

    /**
     * Every progress tick reaches onProgress. Only the first tick for an id also fires
     * onDownloading, shows the "started" toast and reports download-created to the ad tracker.
     */
    public void notifyProgress(int id, int progress, int total, int percent) {
        if (listeners != null) {
            List<WeakReference<DownloadManager.DownloadListener2>> temp = new ArrayList<>();
            temp.addAll(listeners);
            for (WeakReference<DownloadManager.DownloadListener2> ref : temp) {
                DownloadManager.DownloadListener2 l = ref.get();
                if (l != null) {
                    l.onProgress(id, progress, total, percent);
                }
            }
        }
        // the start of a download is announced only once per id
        if (completedIds.get(id) != null && completedIds.get(id)) return;
        if (listeners != null) {
            List<WeakReference<DownloadManager.DownloadListener2>> temp = new ArrayList<>();
            temp.addAll(listeners);
            for (WeakReference<DownloadManager.DownloadListener2> ref : temp) {
                DownloadManager.DownloadListener2 l = ref.get();
                if (l != null) {
                    l.onDownloading(id, progress, total, percent);
                }
            }
        }
        // The mark is set after the observers are called, so a second tick arriving on another
        // thread before this put could announce the start again.
        completedIds.put(id, true);
        ToastUtil.show("已开始下载，可在'我的下载'查看");
        DownloadManager.DownloadTask task = DownloadManager.getTaskById(id);
        if (task != null && task.adInfo != null) {
            AdTrackerFactory.createTracker(task.adInfo.dsp_name).onDownloadCreate(task.adInfo, task.filePath, percent);
        }
    }

    /**
     * Pauses reach observers as onRetry, with the same byte counts and percentage as progress. No
     * ad event is sent.
     */
    public void notifyPaused(int id, int progress, int total, int percent) {
        if (listeners != null) {
            List<WeakReference<DownloadManager.DownloadListener2>> temp = new ArrayList<>();
            temp.addAll(listeners);
            for (WeakReference<DownloadManager.DownloadListener2> ref : temp) {
                DownloadManager.DownloadListener2 l = ref.get();
                if (l != null) {
                    l.onRetry(id, progress, total, percent);
                }
            }
        }
    }

    /**
     * The failure toast is shown only when someone is listening and the network is connected, so
     * failures while offline stay silent apart from the notification.
     */
    public synchronized void notifyError(int id, Throwable e) {
        if (listeners != null && !listeners.isEmpty()) {
            if (NetworkMonitor.isConnected()) {
                ToastUtil.show("下载失败");
            }
            List<WeakReference<DownloadManager.DownloadListener2>> temp = new ArrayList<>();
            temp.addAll(listeners);
            for (WeakReference<DownloadManager.DownloadListener2> ref : temp) {
                DownloadManager.DownloadListener2 l = ref.get();
                if (l != null) {
                    l.onError(id, e);
                }
            }
        }
        DownloadManager.DownloadTask task = DownloadManager.getTaskById(id);
        if (task != null && task.adInfo != null) {
            AdTrackerFactory.createTracker(task.adInfo.dsp_name).onDownloadFailed(task.adInfo, task.filePath, e.getMessage());
        }
    }
}
