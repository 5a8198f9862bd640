package cn.galbelor.zuiyouLite.app;

import android.app.Application;

import com.solvevio.components.log.Logger;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Reports caught exceptions: writes them to the log and hands them to the crash reporter.
 */
public class ErrorReporter {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static void report(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        Logger.e(throwable);
        if (sApplication != null) {
            CrashReport.postCatchedException(throwable);
        }
    }
}
