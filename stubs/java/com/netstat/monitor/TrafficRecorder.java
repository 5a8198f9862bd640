// Stand-in for the network-statistics library's recorder (com.netstat.monitor.TrafficRecorder): what a traffic
// recorder is told about one media request.
package com.netstat.monitor;

public interface TrafficRecorder {
    void recordRequest(String url, String realUrl, int costMs, int code, String msg, boolean fromCache);

    void recordRead(String url, int offset, int bytes);

    void recordBytes(long totalBytes);

    void recordSeek(long offset);

    void recordFinish(Object tag, String url, int percent);
}
