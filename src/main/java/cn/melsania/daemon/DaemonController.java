/*
 * Holds one service class and an interval set by init(); start() then launches a service at once
 * and, for that registered class only, schedules an inexact repeating alarm that launches it
 * again. The context, class and interval are static, so init() must run before start(), and until
 * then start() does nothing.
 */
package cn.melsania.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Keeps a background service running: start() starts it now, and an alarm starts it again every
 * interval set by init().
 */
public class DaemonController {
    private static Context sContext;
    private static Class<? extends Service> sService;
    private static int sIntervalMs;

    public static void init(Context context, Class<? extends Service> service, int intervalMs) {
        // The application context is kept, so the static field never holds on to a passed-in
        // activity.
        sContext = context.getApplicationContext();
        sService = service;
        sIntervalMs = intervalMs;
    }

    public static void start(Class<?> service) {
        if (sContext == null) {
            return;
        }
        Intent intent = new Intent(sContext, service);
        try {
            sContext.startService(intent);
        } catch (IllegalStateException e) {
            // Background start not allowed now; the alarm below retries.
        }
        // Only the class given to init() gets an alarm, and an interval of zero or less schedules
        // none. The first alarm fires one interval from now; for example, 60000 ms restarts the
        // service a minute later. Request code 0 with FLAG_UPDATE_CURRENT reuses one pending
        // intent, so each start() replaces the earlier alarm instead of adding another.
        if (service == sService && sIntervalMs > 0) {
            AlarmManager alarm = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
            if (alarm != null) {
                PendingIntent pending = PendingIntent.getService(sContext, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + sIntervalMs, sIntervalMs, pending);
            }
        }
    }
}
