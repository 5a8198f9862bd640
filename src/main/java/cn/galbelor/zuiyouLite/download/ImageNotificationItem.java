/*
 * Builds the notification for one image download each time show is called. Title and description
 * stay fixed, and a progress bar appears until the status is completed.
 */
package cn.galbelor.zuiyouLite.download;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import cn.galbelor.zuiyouLite.R;

/**
 * Notification of one image download: title, description and a progress bar until it completes.
 */
public class ImageNotificationItem extends BaseNotificationItem {

    public ImageNotificationItem(int id, String title, String desc) {
        super(id, title, desc);
    }

    @Override
    public void show(boolean statusChanged, int status, boolean isShowProgress) {
        Context context = FileDownloadHelper.getAppContext();
        boolean done = status == FileDownloadStatus.completed;
        // The notification is ongoing, and so cannot be swiped, for any status except completed
        // and error. Auto-cancel removes it when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "")
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setOngoing(!done && status != FileDownloadStatus.error)
                .setContentTitle(getTitle())
                .setContentText(getDesc())
                .setSmallIcon(R.drawable.mipush_small_notification);
        // Raw byte counts are used as max and progress, so 2,000 of 8,000 fills a quarter of the
        // bar. With an unknown total, no bar is drawn.
        if (!done && getTotal() > 0) {
            builder.setProgress(getTotal(), getSofar(), !isShowProgress);
        }
        getManager().notify(getId(), builder.build());
    }
}
