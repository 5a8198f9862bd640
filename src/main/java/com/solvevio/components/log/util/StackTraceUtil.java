package com.solvevio.components.log.util;

/**
 * Stack traces as text.
 */
public class StackTraceUtil {

    /**
     * Up to count frames of the throwable's stack, starting at frame start, one "at ..." line each.
     */
    public static String formatStackTrace(Throwable throwable, int start, int count) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] frames = throwable.getStackTrace();
        for (int i = start; i < frames.length && i < start + count; i++) {
            sb.append("    at ").append(frames[i]).append('\n');
        }
        return sb.toString();
    }
}
