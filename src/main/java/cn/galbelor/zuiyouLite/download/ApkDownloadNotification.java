/*
 * Renders the APK download notification each time show is called. While the status is in progress
 * it shows a percent and a bar; otherwise it shows the description and cancels on tap. The ongoing
 * flag given to the constructor applies only while downloading, so a finished or failed download
 * can always be swiped away.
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
 * Notification of an app download: title and percent with a progress bar; while downloading it
 * stays (ongoing) when asked to.
 */
public class ApkDownloadNotification extends BaseNotificationItem {
    private final boolean ongoing;

    public ApkDownloadNotification(int id, String title, String desc, boolean ongoing) {
        super(id, title, desc);
        this.ongoing = ongoing;
    }

    @Override
    public void show(boolean statusChanged, int status, boolean isShowProgress) {
        Context context = FileDownloadHelper.getAppContext();
        boolean downloading = FileDownloadStatus.isIng(status);
        // Multiplying by 100L first keeps the math in long, so 30 of 120 bytes gives 3000 / 120 =
        // 25. An unknown total (0 or less) shows 0 and avoids dividing by zero.
        int percent = getTotal() > 0 ? (int) (getSofar() * 100L / getTotal()) : 0;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "")
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setOnlyAlertOnce(true)
                .setAutoCancel(!downloading)
                .setOngoing(ongoing && downloading)
                .setContentTitle(getTitle())
                .setContentText(downloading ? percent + "%" : getDesc())
                .setSmallIcon(R.drawable.mipush_small_notification);
        // The bar is drawn only when the total is known. With isShowProgress false, the bar is
        // indeterminate.
        if (downloading && getTotal() > 0) {
            builder.setProgress(100, percent, !isShowProgress);
        }
        getManager().notify(getId(), builder.build());
    }
}
