// Stand-in for Tencent Bugly crash reporting (com.tencent.bugly.crashreport.CrashReport): there is no crash service
// here; caught exceptions and the user id are written to the log.
package com.tencent.bugly.crashreport;

import android.util.Log;

public final class CrashReport {
    private static final String TAG = "CrashReport";
    private static String userId;

    private CrashReport() {
    }

    public static void setUserId(String id) {
        userId = id;
        Log.i(TAG, "user id " + id);
    }

    public static void postCatchedException(Throwable thr) {
        Log.w(TAG, "caught exception (user " + userId + ")", thr);
    }
}
