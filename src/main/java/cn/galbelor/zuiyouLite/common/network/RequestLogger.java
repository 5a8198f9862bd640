/*
 * Collects the timing and outcome of one HTTP exchange and writes them as a single line to the
 * "Network" log. Callers create it with a host and method, call start, then either
 * finishWithLength or finishWithError, and finally call log. Every setter returns this so the
 * steps can be chained.
 */
package cn.galbelor.zuiyouLite.common.network;

import android.os.SystemClock;

import com.solvevio.components.log.Logger;

import okhttp3.MediaType;

public class RequestLogger {
    private String host;
    private String method;
    private MediaType contentType;

    /**
     * MIN_VALUE means no error was recorded; any other value, even 0, makes log print the error
     * branch.
     */
    private int responseCode = Integer.MIN_VALUE;
    private String errorMessage;
    /**
     * -1 marks a time not yet taken. Cost is endTime minus startTime, so both start and a finish
     * method must run before log, or the placeholder enters the figure.
     */
    private long startTime = -1;
    private long responseTime = -1;
    private long endTime = -1;
    private long contentLength = 0;

    private RequestLogger() {
    }

    public static RequestLogger create(String host, String method) {
        RequestLogger requestLogger = new RequestLogger();
        requestLogger.host = host;
        // String.valueOf turns a null method into "null", which is then printed as "NULL".
        requestLogger.method = String.valueOf(method).toUpperCase();
        return requestLogger;
    }

    public RequestLogger start() {
        startTime = SystemClock.elapsedRealtime();
        return this;
    }

    public RequestLogger markResponse() {
        responseTime = SystemClock.elapsedRealtime();
        return this;
    }

    public RequestLogger finishWithLength(long length) {
        contentLength = length;
        endTime = SystemClock.elapsedRealtime();
        return this;
    }

    public RequestLogger finishWithError(int error, String errorMessage) {
        this.responseCode = error;
        this.errorMessage = errorMessage;
        endTime = SystemClock.elapsedRealtime();
        return this;
    }

    public RequestLogger setContentType(MediaType contentType) {
        this.contentType = contentType;
        return this;
    }

    public void log() {
        StringBuilder sb = new StringBuilder();
        sb.append("Host:").append(host)
                .append("  Method:").append(method)
                .append(" Cost:").append(endTime - startTime)
                .append(" ms");
        // An error wins. Otherwise the OK details appear only for a positive length, so a length
        // of -1 or 0 prints host, method and cost alone, e.g. "Host:h  Method:GET Cost:42 ms".
        if (responseCode > Integer.MIN_VALUE) {
            sb.append(" Response:").append(responseCode)
                    .append(" Error:").append(errorMessage);
        } else if (contentLength > 0) {
            sb.append(" Response:").append("OK")
                    .append(" Content-Length:").append(contentLength)
                    .append(" Content-Type:").append(contentType);
        }

        Logger.log("Network", sb);
    }
}
