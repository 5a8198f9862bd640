/*
 * Collects formatted log lines in a shared buffer and appends them to a log file named for the
 * current day. open sets the directory and name prefix; until then isReady is false and write
 * drops lines. write adds a line and flushes once the buffer reaches the flush size. All methods
 * share one lock, so lines from different threads are not interleaved.
 */
package com.solvevio.components.log;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log lines gathered in memory and appended to the log file (one per day, in the directory
 * LogManager was given) on flush() or when enough have gathered.
 */
public class FileLogger {
    /**
     * Count of buffered characters, 16384, at which write calls flush.
     */
    private static final int FLUSH_SIZE = 16 * 1024;
    /**
     * Indexed by the android.util.Log priority: Log.ERROR, 6, gives 'E'.
     */
    private static final char[] LEVELS = {'?', '?', 'V', 'D', 'I', 'W', 'E', 'A'};

    private static File dir;
    private static String name;
    private static final StringBuilder pending = new StringBuilder();

    static synchronized void open(File logDir, String fileName) {
        dir = logDir;
        name = fileName;
    }

    static synchronized boolean isReady() {
        return dir != null;
    }

    /**
     * Today's log file.
     */
    public static synchronized File getLogFile() {
        // Before open has run there is no file, and flush then does nothing.
        if (dir == null) {
            return null;
        }
        // The name is the prefix, a dash, the day as yyyyMMdd and ".log", so a new file starts
        // each day.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return new File(dir, name + "-" + day + ".log");
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    static synchronized void write(int priority, String tag, String msg) {
        if (dir == null) {
            return;
        }
        // Each line holds the time, the level letter, the tag and the message; priorities outside
        // 0 to 7 are clamped to the nearest end of LEVELS.
        pending.append(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))
                .append(' ').append(LEVELS[Math.min(Math.max(priority, 0), LEVELS.length - 1)])
                .append('/').append(tag).append(": ").append(msg).append('\n');
        if (pending.length() >= FLUSH_SIZE) {
            flush();
        }
    }

    public static synchronized void flush() {
        File file = getLogFile();
        // An empty buffer opens no file.
        if (file == null || pending.length() == 0) {
            return;
        }
        OutputStream out = null;
        try {
            // Creates the directory here, so open can be given one that does not exist yet.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Opened in append mode, so each flush adds to the day's file.
            out = new FileOutputStream(file, true);
            out.write(pending.toString().getBytes(Charset.forName("UTF-8")));
            // The buffer is cleared only after the write returns, so on an IOException the lines
            // stay buffered for the next flush.
            pending.setLength(0);
        } catch (IOException e) {
            Log.w("FileLogger", "log file not written: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
