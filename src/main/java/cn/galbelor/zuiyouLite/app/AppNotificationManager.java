/*
 * Looks up the system notification service and posts the notification under the given id; a null
 * service or notification makes it do nothing, and reusing an id replaces the earlier one.
 */
package cn.galbelor.zuiyouLite.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts the app's notifications through the system notification service.
 */
public class AppNotificationManager {

    public static void notify(Context context, int id, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && notification != null) {
            manager.notify(id, notification);
        }
    }
}
