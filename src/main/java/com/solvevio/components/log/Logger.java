/*
 * Every line goes to logcat through android.util.Log and, once FileLogger is ready, also to
 * FileLogger. Each overload builds the message text and calls write. write drops the line while
 * logging is disabled and uses the default tag for a null tag. LogManager.init calls init and,
 * when asked, opens the log file.
 */
package com.solvevio.components.log;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's log: every line goes to logcat and, once LogManager has set up the log file, to
 * FileLogger as well. setEnabled(false) silences it.
 */
public class Logger {
    private static final String DEFAULT_TAG = "Logger";

    /**
     * Volatile, so a change from setEnabled is seen by the next write on any thread.
     */
    private static volatile boolean enabled = true;
    private static Context context;

    public static void init(Context context) {
        // Keeps the application context rather than the caller's; a null context leaves the field
        // null.
        Logger.context = context == null ? null : context.getApplicationContext();
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * Lets the web view's console be inspected while logging is on.
     */
    public static void attachWebView(WebView webView, boolean attach) {
        // Reads enabled only here, so a later setEnabled does not change the web view debugging
        // already set.
        WebView.setWebContentsDebuggingEnabled(attach && enabled);
    }

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void log(String tag, Object msg) {
        write(Log.DEBUG, tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void info(String tag, Object msg) {
        write(Log.INFO, tag, String.valueOf(msg));
    }

    public static void warn(String tag, Object msg) {
        write(Log.WARN, tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    /**
     * Overloads are chosen at compile time: a Throwable typed as Object comes here and is logged
     * by its toString, not its stack trace.
     */
    public static void e(Object msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, Object msg) {
        write(Log.ERROR, tag, String.valueOf(msg));
    }

    public static void e(Throwable throwable) {
        e(DEFAULT_TAG, throwable);
    }

    /**
     * Logs the full stack trace, with causes, as one message.
     */
    public static void e(String tag, Throwable throwable) {
        write(Log.ERROR, tag, getStackTraceString(throwable));
    }

    public static String getStackTraceString(Throwable throwable) {
        // A null throwable gives an empty message rather than an exception.
        if (throwable == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private static void write(int priority, String tag, String msg) {
        if (!enabled) {
            return;
        }
        // Supplies a tag for the null tags the public overloads pass on.
        if (tag == null) {
            tag = DEFAULT_TAG;
        }
        Log.println(priority, tag, msg);
        // FileLogger is used only after LogManager has opened it; until then lines reach logcat
        // only.
        if (FileLogger.isReady()) {
            FileLogger.write(priority, tag, msg);
        }
    }
}
