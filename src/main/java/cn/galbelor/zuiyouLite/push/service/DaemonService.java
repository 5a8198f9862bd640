package cn.galbelor.zuiyouLite.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service DaemonController keeps alive so that push can reach the app; it stays running
 * until stopped is set.
 */
public class DaemonService extends Service {

    public static volatile boolean stopped;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (stopped) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
