package cn.galbelor.zuiyouLite.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import cn.galbelor.base.BaseApplication;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Posts and cancels the app's notifications, creating their channels first where the platform
 * has channels. The channel ids are the ones the notifications name.
 */
public class PushChannelHelper {

    private static final String[] CHANNELS = {"贴子", "点赞", "下载"};
    private static volatile PushChannelHelper instance;

    private final Set<Integer> shown = new LinkedHashSet<>();

    public static PushChannelHelper getInstance() {
        if (instance == null) {
            synchronized (PushChannelHelper.class) {
                if (instance == null) {
                    instance = new PushChannelHelper();
                    ensureChannel();
                }
            }
        }
        return instance;
    }

    private static NotificationManager manager() {
        return (NotificationManager) BaseApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates the notification channels once they are needed (Android 8 and later).
     */
    public static void ensureChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = manager();
            for (String id : CHANNELS) {
                if (manager.getNotificationChannel(id) == null) {
                    manager.createNotificationChannel(new NotificationChannel(id, id, NotificationManager.IMPORTANCE_DEFAULT));
                }
            }
        }
    }

    public synchronized void showNotification(int id, Notification notification) {
        ensureChannel();
        manager().notify(id, notification);
        shown.add(id);
    }

    public synchronized void cancelNotification(int id) {
        manager().cancel(id);
        shown.remove(id);
    }

    /**
     * Removes every notification shown through this helper.
     */
    public synchronized void flush() {
        NotificationManager manager = manager();
        for (Integer id : shown) {
            manager.cancel(id);
        }
        shown.clear();
    }
}
