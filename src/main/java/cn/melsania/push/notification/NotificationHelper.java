/*
 * Tells whether the app's notifications are switched on, through the support library's
 * NotificationManagerCompat.
 */
package cn.melsania.push.notification;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Notification state of the app.
 */
public class NotificationHelper {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
