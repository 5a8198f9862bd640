// Stand-in for the network-statistics library's recorder (com.netstat.monitor.TrafficRecorder; the code's obfuscated
// com.b.a.a_2): what a traffic recorder is told about one media request.
package com.netstat.monitor;

import java.io.File;

public interface TrafficRecorder {
    void recordRequest(String originalUrl, String localUrl, long costTime, int code, String ip, boolean isCache);

    void recordRead(String url, double buffer, long totalSize);

    void recordBytes(long timeElapsed);

    void recordSeek(long offset);

    void recordFinish(File file, String url, int percentage);
}
