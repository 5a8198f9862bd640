/*
 * Lazily created process-wide singleton that forwards traffic events to a TrafficRecorder while
 * one is set and drops them while it is null. setReporter and reset both zero the byte total and
 * the recorded seek position, so counting restarts with each recorder.
 */
package cn.jzvd;

import com.netstat.monitor.TrafficRecorder;

/**
 * 流量监听封装
 */

public class TrafficReporter implements TrafficListener {

    private static class InstanceHolder {
        private static final TrafficReporter INSTANCE = new TrafficReporter();
    }

    private TrafficRecorder reporter = null;

    private long bytesRead = 0;

    private long seekPosition = 0;


    public static TrafficListener getInstance() {
        return InstanceHolder.INSTANCE;
    }


    private TrafficReporter() {
    }

    @Override
    public void setReporter(TrafficRecorder reporter) {
        this.reporter = reporter;
        this.bytesRead = 0;
        this.seekPosition = 0;
    }

    @Override
    public void reset() {
        this.reporter = null;
        this.bytesRead = 0;
        this.seekPosition = 0;
    }

    @Override
    public void reportRequest(String url, int code, int cost, String msg) {
        if (null == reporter) return;
        reporter.recordRequest(url, url, cost, code, msg, false);
    }

    @Override
    public void onBytesRead(int delta) {
        if (reporter == null) return;
        // A running total since the last setReporter or reset. Once it reaches 5120 it goes to
        // recordBytes on every following read: reads of 4096 and then 2048 reach 6144 and report
        // it.
        if (delta > 0)
            bytesRead += delta;

        if (bytesRead >= 1024 * 5)
            reporter.recordBytes(bytesRead);

        reporter.recordRead("", 0, delta);
    }

    @Override
    public void reportFinish() {
        if (null == reporter) return;
        reporter.recordFinish(null, "", 100);
    }

    @Override
    public void onSeekPosition(long offset) {
        if (reporter == null) return;
        // Only the first nonzero offset is recorded. An offset of 0 leaves seekPosition at 0, so a
        // later call can still record one.
        if (seekPosition == 0) {
            reporter.recordSeek(offset);
            seekPosition = offset;
        }
    }
}
