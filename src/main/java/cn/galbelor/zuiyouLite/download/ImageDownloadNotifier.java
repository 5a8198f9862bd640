/*
 * A listener attached by DownloadHelper.downloadImage that links each image task to the shared
 * notification helper through an ImageNotificationItem. On error it logs the throwable and posts a
 * notification whose tap broadcasts a retry, with the URL, to DownloadReceiver. On completion it
 * shows a toast, asks the media scanner to index the file and then hands over to the superclass.
 * The remaining overrides only delegate, apart from interceptCancel.
 */
package cn.galbelor.zuiyouLite.download;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.MessageToast;

import com.solvevio.components.log.Logger;

import java.io.File;

public class ImageDownloadNotifier extends com.liulishuo.filedownloader.notification.FileDownloadNotificationListener {

    /**
     * The requested URL, used in the retry intent and in the network-URI check in
     * showNotification.
     */
    String url;

    public ImageDownloadNotifier(String url) {
        // Registers with the helper shared across image downloads rather than with a private one.
        super(DownloadHelper.getListeners());
        this.url = url;
    }

    @Override
    protected com.liulishuo.filedownloader.notification.BaseNotificationItem create(com.liulishuo.filedownloader.BaseDownloadTask task) {
        // One item per task id, with a fixed title and an empty description.
        return new ImageNotificationItem(task.getId(), "来自皮皮搞笑的图片", "");
    }

    @Override
    public void addNotificationItem(com.liulishuo.filedownloader.BaseDownloadTask task) {
        super.addNotificationItem(task);
    }

    @Override
    public void destroyNotification(com.liulishuo.filedownloader.BaseDownloadTask task) {
        super.destroyNotification(task);
    }

    @Override
    protected boolean interceptCancel(com.liulishuo.filedownloader.BaseDownloadTask task, com.liulishuo.filedownloader.notification.BaseNotificationItem item) {
        // Returning false means cancellation is never intercepted.
        return false;
    }

    @Override
    protected boolean disableNotification(com.liulishuo.filedownloader.BaseDownloadTask task) {
        return super.disableNotification(task);
    }

    @Override
    protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.pending(task, soFarBytes, totalBytes);
    }

    @Override
    protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.progress(task, soFarBytes, totalBytes);
    }

    @Override
    protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
        super.error(task, e);
        Logger.e(e);
        // Posted under the task id, and tapping it fires the retry broadcast built below.
        DownloadHelper.showNotification(task.getId(), "图片下载失败", "", url, createRetryIntent());
    }

    private PendingIntent createRetryIntent() {
        Intent intent = new Intent(BaseApplication.getAppContext(), DownloadReceiver.class);
        intent.setAction("cn.melsania.download.retry");
        intent.putExtra("download_url", url);
        // These extras give the receiver the URL to retry and the type value 1.
        intent.putExtra("download_type", 1);

        // The current time, cast to int, serves as the request code so that each retry intent is a
        // separate PendingIntent and FLAG_UPDATE_CURRENT does not overwrite earlier ones.
        return PendingIntent.getBroadcast(BaseApplication.getAppContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
        MessageToast.makeText(BaseApplication.getAppContext(), "", 1).show();

        try {
            // 通知media scanner
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri contentUri = Uri.fromFile(new File(task.getTargetFilePath()));
            mediaScanIntent.setData(contentUri);
            BaseApplication.getAppContext().sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e);
        }
        super.completed(task);

    }


}
