/*
 * A notification item for one download that reuses a single builder and reposts it through
 * PushChannelHelper each time the library's notification helper calls show. The constructor sets
 * the notification to be ongoing, low priority, silent and alert-once, with the file name as its
 * text. show appends a status suffix and a percentage to the description, or shows the downloaded
 * size when the total is unknown.
 */
package cn.galbelor.zuiyouLite.download;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.push.PushChannelHelper;

public class DownloadNotification extends com.liulishuo.filedownloader.notification.BaseNotificationItem {

    /**
     * Reused across show calls, so each update changes the same builder and reposts it under the
     * same id.
     */
    private NotificationCompat.Builder builder;

    DownloadNotification(int id, String fileName) {
        // The title is empty and the description is the file name, which getDesc returns in show.
        super(id, "", fileName);

        Context context = com.liulishuo.filedownloader.util.FileDownloadHelper.getAppContext();

        builder = new NotificationCompat.Builder(context, "");
        builder.setDefaults(Notification.DEFAULT_LIGHTS)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_LOW)
                .setContentTitle("")
                .setContentText(fileName)
                .setAutoCancel(true)
                .setSound(null)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.mipush_small_notification);
    }

    @Override
    public void show(boolean isShowProgress, int downloadStatus, boolean isUpdating) {
        String status = getDesc();
        // Only status -4 adds a suffix. Every other listed case appends an empty string, so the
        // text stays the bare description.
        switch (downloadStatus) {
            case -4:
                status += " warn";
                break;
            case -3:
                status += "";
                break;
            case -2:
                status += "";
                break;
            case -1:
                status += "";
                break;
            case 1:
                status += "";
                break;
            case 3:
                status += "";
                break;
            case 5:
                status += "";
                break;
            case 6:
                status += "";
                break;
            default:
                break;
        }
        if (isShowProgress) {
            builder.setTicker(getTitle());
        }
        // For example, 512 of 2048 bytes gives 25, and the text becomes the description followed
        // by "25%". The bar is drawn as indeterminate when isUpdating is false.
        if (getTotal() > 0) {
            int percent = (int) (getSofar() * 100.0f / getTotal());
            builder.setContentText(status + percent + "%");
            builder.setProgress(getTotal(), getSofar(), isUpdating == false);
        } else {
            // With no known total, the text is just the formatted byte count so far, for example
            // "1.5 MB", and the description is dropped.
            builder.setContentText("" + Formatter.formatShortFileSize(BaseApplication.getAppContext(), getSofar()));
        }


        // Posted under the item's id, so each call updates the same notification.
        PushChannelHelper.getInstance().showNotification(getId(), builder.build());
    }
}
