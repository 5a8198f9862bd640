/*
 * Reports the app's launch to the server's user-info stat through one shared instance. report()
 * makes the LogApi call on the io scheduler and subscribes with two empty actions, so both a
 * result and an error end there and nothing reaches the caller. getInstance keeps the first
 * instance it creates, built on the application context.
 */
package cn.galbelor.zuiyouLite.report.reporter;

import android.content.Context;

import cn.galbelor.zuiyouLite.api.log.LogApi;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Reports the app's launch to the server's user-info stat; the answer and errors are ignored.
 */
public class LaunchReporter {
    private static LaunchReporter instance;

    private final Context context;

    private LaunchReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance; the context passed
     * on later calls is not used.
     */
    public static synchronized LaunchReporter getInstance(Context context) {
        if (instance == null) {
            instance = new LaunchReporter(context);
        }
        return instance;
    }

    /**
     * Returns at once. The request runs on an io thread, and nothing retries it.
     */
    public void report() {
        new LogApi().reportUserInfo()
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void result) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }
}
