package com.solvevio.components.log;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * In-memory log of one playback session, sent by the log reporter: a header, then the lines
 * appended since the last clear().
 */
public class LogBuffer {
    private static final LogBuffer INSTANCE = new LogBuffer();

    private final StringBuilder content = new StringBuilder();
    private long startTime = System.currentTimeMillis();

    public static LogBuffer getInstance() {
        return INSTANCE;
    }

    public synchronized void append(String tag, String msg) {
        content.append(time(System.currentTimeMillis())).append(' ').append(tag).append(": ").append(msg).append('\n');
    }

    public synchronized void clear() {
        content.setLength(0);
        startTime = System.currentTimeMillis();
    }

    public synchronized String getContent() {
        return content.toString();
    }

    /**
     * When the buffer was started and on which device.
     */
    public synchronized Object getHeader() {
        return new StringBuilder()
                .append("start: ").append(time(startTime)).append('\n')
                .append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n");
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(ms));
    }
}
