/*
 * Tracks the download of one media file (video, image or gif) identified by mediaId, and forwards
 * progress and completion to a bound MediaDownloader.DownloadCallback. If that callback is missing
 * or declines an event, the event goes instead to whichever listener MediaDownloader has
 * registered for the same mediaId. On failure it replaces the notification with a retry action
 * that carries every constructor field to DownloadReceiver. On success it triggers a media scan
 * and posts a notification that opens the file.
 */
package cn.galbelor.zuiyouLite.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.push.PushChannelHelper;

import com.solvevio.components.log.Logger;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;

import java.io.File;
import java.io.Serializable;

/**
 * Holds a single callback slot: bindListener replaces it and removeListener clears it.
 */
public class MediaFileDownloadListener extends FileDownloadNotificationListener implements Serializable {

    private long mediaId;
    private String title;
    private String fileName;
    private String fmt;
    private String dest;
    private String url;

    private MediaDownloader.DownloadCallback listener;

    public MediaFileDownloadListener(long mediaId, String title, String fileName, String fmt, String dest, String url) {
        super(DownloadHelper.getListeners());
        this.mediaId = mediaId;
        this.title = title;
        this.fileName = fileName;
        this.fmt = fmt;
        this.dest = dest;
        this.url = url;
    }


    @Override
    protected boolean interceptCancel(BaseDownloadTask task, BaseNotificationItem notificationItem) {
        return false;
    }

    @Override
    protected BaseNotificationItem create(BaseDownloadTask task) {
        // Returning the superclass's result leaves notification suppression to the library's
        // default.
        return new DownloadNotification(task.getId(), title);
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
    protected boolean disableNotification(BaseDownloadTask task) {
        return super.disableNotification(task);
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.pending(task, soFarBytes, totalBytes);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.progress(task, soFarBytes, totalBytes);
        // For example, 300 of 1200 bytes gives 25. The bound callback's boolean result decides
        // whether the registered listener also gets the event.
        float progress = (float) soFarBytes * 100 / totalBytes;
        boolean hasCallback = false;
        if (this.listener != null) {
            hasCallback = this.listener.onProgress(totalBytes, soFarBytes, (int) progress, mediaId);
        }
        if (!hasCallback) {
            // The listener registered under the same mediaId may be a different instance, for
            // example one rebuilt for a retry. Its callback is used only when this one has none or
            // returned false.
            MediaFileDownloadListener listener = MediaDownloader.getListener(mediaId);
            if (null != listener) {
                if (listener.listener != null) {
                    listener.listener.onProgress(totalBytes, soFarBytes, (int) progress, mediaId);
                }
            }
        }
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        super.error(task, e);
        Logger.e(e);
        // The notification id is the mediaId cut to int. Cancelling it first removes the progress
        // notification before the failure one is posted under the same id.
        PushChannelHelper.getInstance().cancelNotification((int) mediaId);

        Context context = BaseApplication.getAppContext();
        Intent intent = new Intent(context, DownloadReceiver.class);
        intent.setAction("cn.melsania.download.retry");
        // Type 3 makes DownloadReceiver rebuild this listener from these extras and restart the
        // download to the same destination.
        intent.putExtra("download_type", 3);
        intent.putExtra("download_media_id", mediaId);
        intent.putExtra("download_title", title);
        intent.putExtra("download_file_name", fileName);
        intent.putExtra("download_fmt", fmt);
        intent.putExtra("download_file_dest", dest);
        intent.putExtra("download_url", url);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        DownloadHelper.showNotification(
                (int) mediaId,
                TextUtils.isEmpty(title) ? "下载失败" : title,
                "点击重试",
                url,
                pendingIntent);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        super.completed(task);
        boolean hasCallback = false;
        if (this.listener != null) {
            // Sends a final 100 percent with zero byte counts before reporting the file, so the
            // callback's progress display reaches completion first.
            this.listener.onProgress(0, 0, 100, mediaId);
            hasCallback = this.listener.onFileExists(mediaId);
        }
        if (!hasCallback) {
            MediaFileDownloadListener listener = MediaDownloader.getListener(mediaId);
            if (null != listener) {
                if (listener.listener != null) {
                    listener.listener.onFileExists(mediaId);
                }
            }
        }

        ToastUtil.showLong("下载完成，可在“我的下载”查看");

        PushChannelHelper.getInstance().cancelNotification((int) mediaId);

        try {
            // Asks the media scanner to index the new file so that it shows up in gallery-type
            // apps. A failure here is reported and does not stop the notification below.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(task.getTargetFilePath());
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            BaseApplication.getAppContext().sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        // The second argument is the notification channel id. Minimum priority, no sound and
        // lights only keep the completion notice quiet.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(BaseApplication.getAppContext(),
                "下载");
        mNotifyBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        mNotifyBuilder.setSmallIcon(R.drawable.mipush_small_notification);
        mNotifyBuilder.setAutoCancel(true);
        mNotifyBuilder.setSound(null);
        mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        mNotifyBuilder.setContentTitle(title);
        mNotifyBuilder.setTicker(title + "\n已下载到 " + MediaDownloader.getSaveDirName() + " 目录");
        mNotifyBuilder.setWhen(System.currentTimeMillis());
        mNotifyBuilder.setContentText("已下载到 " + MediaDownloader.getSaveDirName() + " 目录");
        mNotifyBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        File file = new File(task.getTargetFilePath());
        Uri dirUri = FileProvider.getUriForFile(
                BaseApplication.getAppContext(),
                "com.tiantiankan.video.fileprovider",
                file);

        String mimeType = getMimeType(fmt);
        intent.setDataAndType(dirUri, mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent downPendingIntent = PendingIntent.getActivity(
                BaseApplication.getAppContext(),
                (int) System.currentTimeMillis(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mNotifyBuilder.setContentIntent(downPendingIntent);

        // Posted under the same int id as the progress and failure notifications, so it replaces
        // them.
        PushChannelHelper.getInstance().showNotification((int) mediaId, mNotifyBuilder.build());
    }

    private String getMimeType(String fmt) {
        if ("mp4".equalsIgnoreCase(fmt)) {
            return "video/mp4";
        } else if ("jpeg".equalsIgnoreCase(fmt) || "jpg".equalsIgnoreCase(fmt)) {
            return "image/jpeg";
        } else if ("gif".equalsIgnoreCase(fmt)) {
            return "image/gif";
        }
        return "*/*";
    }

    public void bindListener(MediaDownloader.DownloadCallback listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    /**
     * Reports the file as present to the bound callback only, without the registry fallback used
     * in completed.
     */
    public void finish() {
        if (this.listener != null) {
            this.listener.onFileExists(mediaId);
        }
    }

    /**
     * Pushes a bare percentage with zero byte counts, for updates that do not come from the
     * library.
     */
    public void onProgress(int progress) {
        if (this.listener != null) {
            this.listener.onProgress(0, 0, progress, mediaId);
        }
    }

    public long getMediaId() {
        return this.mediaId;
    }
}
