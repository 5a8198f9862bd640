/*
 * Scans /proc for numeric directory names and builds an AndroidAppProcess for each pid, collecting
 * those that succeed. Directories that are not app processes are skipped silently, and read errors
 * are only reported through the debug helpers, which emit nothing unless enabled is true.
 */
package cn.galbelor.zuiyouLite.common.process;

import android.util.Log;

import cn.galbelor.zuiyouLite.common.process.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the app processes by reading the pid directories under /proc.
 */
public class ProcessLister {

    /**
     * Gates both logging helpers; while false, neither formats nor logs anything.
     */
    private static boolean enabled = false;

    public static void logDebug(String message, Object... args) {
        if (enabled) {
            // Formatting only happens when arguments are given, so a message with a stray % and no
            // arguments is logged as it stands.
            if (args.length != 0) {
                message = String.format(message, args);
            }
            Log.d("AndroidProcesses", message);
        }
    }

    public static void logDebugThrowable(Throwable tr, String message, Object... args) {
        if (enabled) {
            if (args.length != 0) {
                message = String.format(message, args);
            }
            Log.d("AndroidProcesses", message, tr);
        }
    }

    public static List<AndroidAppProcess> getAppProcesses() {
        List<AndroidAppProcess> result = new ArrayList<>();
        File[] files = new File("/proc").listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                int pid;
                try {
                    // Entries such as "self" fail to parse and are skipped; only numeric names are
                    // treated as pids.
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException e) {
                    // This is not a process directory
                    continue;
                }
                try {
                    result.add(new AndroidAppProcess(pid));
                } catch (AndroidAppProcess.NotAndroidAppProcessException e) {
                } catch (IOException e) {
                    logDebugThrowable(e, "Error reading from /proc/%d.", pid);
                }
            }
        }
        return result;
    }
}
