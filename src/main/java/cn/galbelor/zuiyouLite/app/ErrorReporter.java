package cn.galbelor.zuiyouLite.app;

import android.app.Application;

import cn.galbelor.base.util.ToastUtil;

import com.solvevio.components.log.Logger;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Reports caught exceptions: writes them to the log and hands them to the crash reporter; shows
 * an error's message to the user.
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

    /** Shows the error's message as a toast (nothing for an error without one). */
    public static void showError(Throwable throwable) {
        if (throwable != null && throwable.getMessage() != null && throwable.getMessage().length() > 0) {
            ToastUtil.show(throwable.getMessage());
        }
    }
}
