/*
 * Holds the timings, byte counts, results and lag timestamps gathered for one video play while
 * VideoStatReporter fills it in. The copy constructor makes the snapshot that
 * VideoStatReporter.submitRecord turns into JSON after clearing its live record.
 */
package cn.galbelor.zuiyouLite.report.stats;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

class PlayRecord {
    long connectTime;
    long createTime;
    int downloadSpeed;
    int downloadedBytes;
    StringBuilder errorReason;
    long firstFrameTime;
    long firstPacketTime;
    long playStartTime;
    int playResult;
    long requestTime;
    List<Long> lagEvents;

    long elapsedTime;

    long vid;
    String url;
    int switched;
    long offset;
    int httpCode;
    int connectState;

    int totalBytes;

    /**
     * createTime and requestTime get the same wall-clock value, so both firstFrameTime and
     * firstPacketTime are measured from when the record was created. switched is stored as 1 or 0
     * so it can go straight into the JSON.
     */
    PlayRecord(long vid, String url, boolean switched) {
        this.vid = vid;
        this.url = url;
        this.switched = switched ? 1 : 0;
        this.createTime = System.currentTimeMillis();
        this.requestTime = this.createTime;
        // A capacity of 20 matches the cap that addLagEvent enforces.
        this.lagEvents = new ArrayList<>(20);
        this.errorReason = new StringBuilder();
        this.totalBytes = 0;
        this.downloadedBytes = 0;
        this.playResult = 0;
        this.downloadSpeed = 0;
        this.firstFrameTime = 0;
        this.firstPacketTime = 0;
    }

    /**
     * The copy shares the errorReason builder and the lagEvents list with the source instead of
     * duplicating them. requestTime, playStartTime and totalBytes are not carried over and stay
     * zero, and submitRecord reads none of them.
     */
    PlayRecord(@Nonnull PlayRecord other) {
        this.vid = other.vid;
        this.connectTime = other.connectTime;
        this.connectState = other.connectState;
        this.errorReason = other.errorReason;
        this.httpCode = other.httpCode;
        this.createTime = other.createTime;
        this.offset = other.offset;
        this.downloadedBytes = other.downloadedBytes;
        this.firstFrameTime = other.firstFrameTime;
        this.firstPacketTime = other.firstPacketTime;
        this.playResult = other.playResult;
        this.downloadSpeed = other.downloadSpeed;
        this.switched = other.switched;
        this.url = other.url;
        this.lagEvents = other.lagEvents;
        this.elapsedTime = other.elapsedTime;
    }
}
