package cn.galbelor.zuiyouLite.app;

import android.app.Application;

/**
 * Catches uncaught exceptions (reports them, then lets the default handler end the process) and
 * starts the foreground/background tracking that reports app state to the callback.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public static void init(Application application, AppLifecycleRegistrar.Callback callback) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
        }
        AppLifecycleRegistrar.register(application, callback);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        ErrorReporter.report(throwable);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
