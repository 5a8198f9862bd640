/*
 * Callbacks for a data source's HTTP traffic: request result, bytes read, seek position, finish,
 * and attaching or clearing the recorder.
 */
package cn.jzvd;

import com.netstat.monitor.TrafficRecorder;

/**
 * 流量监听接口
 */

public interface TrafficListener {
    void reset();
    void onBytesRead(int bytesRead);
    void onSeekPosition(long position);

    void setReporter(TrafficRecorder reporter);
    void reportRequest(String uri, int code, int cost, String msg);
    void reportFinish();
}
