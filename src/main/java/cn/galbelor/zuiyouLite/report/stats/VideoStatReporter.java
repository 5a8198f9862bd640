/*
 * Tracks at most one video play at a time in a single PlayRecord and turns it into a JSON
 * diagnosis entry for CDNDiagnosisManager. startRecord opens the record, and the setters and mark
 * methods fill it in as PlayerEventReporter relays player and traffic events. Either finishRecord
 * or a failed connection submits the record, which snapshots it and clears the field so the next
 * startRecord can open a new one. Every update is ignored while no record is open. The class does
 * no locking of its own.
 */
package cn.galbelor.zuiyouLite.report.stats;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import cn.galbelor.zuiyouLite.api.abtest.CDNDiagnosisManager;

public class VideoStatReporter {
    /**
     * Created with the singleton, and creating it installs the player's action handler.
     */
    private PlayerEventReporter playerListener = new PlayerEventReporter();
    private PlayRecord record;

    public static VideoStatReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class delays construction until getInstance is first called.
     */
    private static class SingletonHolder {
        private static final VideoStatReporter INSTANCE = new VideoStatReporter();
    }

    private VideoStatReporter() {
    }

    public void startRecord(long vid, String url, boolean switched) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("file://") && this.record == null) {
            this.record = new PlayRecord(vid, url, switched);
            this.playerListener.registerListener(url);
        }
    }

    /**
     * connectState 1 marks a failed connection, and such a record is submitted at once, usually
     * with download speed still 0. ipinfo is appended to the error reason.
     */
    public void setConnectResult(int state, int httpCode, long length, long duration, long userTime, String ipinfo) {
        if (this.record != null) {
            this.record.connectState = state;
            this.record.httpCode = httpCode;
            this.record.offset = length;
            this.record.connectTime = duration;
            this.record.elapsedTime = userTime;
            appendErrorReason(ipinfo);
            if (1 == state) {
                this.playerListener.unregisterListener();
                submitRecord();
            }
        }
    }

    /**
     * Reasons are joined with " | ", so appending A and then B gives "A | B"; empty reasons are
     * skipped.
     */
    public void appendErrorReason(String reason) {
        if (this.record != null && !TextUtils.isEmpty(reason)) {
            if (this.record.errorReason == null) {
                this.record.errorReason = new StringBuilder();
            }
            if (!TextUtils.isEmpty(this.record.errorReason)) {
                this.record.errorReason.append(" | ");
            }
            this.record.errorReason.append(reason);
        }
    }

    public void setPlayResult(int result) {
        if (this.record != null) {
            this.record.playResult = result;
        }
    }

    public void markPlayStart() {
        // The zero check keeps only the first start. A record created at 1000 and started at 1800
        // gets firstFrameTime 800, and later calls change nothing.
        if (this.record != null && this.record.firstFrameTime == 0) {
            this.record.playStartTime = System.currentTimeMillis();
            this.record.firstFrameTime = this.record.playStartTime - this.record.createTime;
        }
    }

    public void markFirstPacket() {
        if (this.record != null && this.record.firstPacketTime == 0) {
            // The time is measured from requestTime, which equals createTime, and only the first
            // call counts.
            this.record.firstPacketTime = System.currentTimeMillis() - this.record.requestTime;
        }
    }

    public void addLagEvent(long timestamp) {
        if (this.record != null) {
            if (this.record.lagEvents == null) {
                this.record.lagEvents = new ArrayList<>(20);
            }
            // At most 20 lag timestamps are kept; any later ones are dropped.
            if (this.record.lagEvents.size() < 20) {
                this.record.lagEvents.add(Long.valueOf(timestamp));
            }
        }
    }

    public void addDownloadedBytes(int bytes) {
        // Bytes are counted only until the speed is set, so the reported total matches the bytes
        // used to compute the speed.
        if (this.record != null && this.record.downloadSpeed == 0) {
            this.record.totalBytes = this.record.totalBytes + bytes;
            this.record.downloadedBytes = this.record.totalBytes;
        }
    }

    public void computeDownloadSpeed() {
        if (this.record != null && this.record.downloadSpeed == 0) {
            long interval = System.currentTimeMillis() - this.record.playStartTime;
            // Speed is bytes per millisecond since the play start: 500000 bytes over 2000 ms gives
            // 250. A zero interval yields 0, which leaves the speed open to being computed again.
            this.record.downloadSpeed = interval == 0 ? 0 : (int) (((long) this.record.totalBytes) / interval);
        }
    }

    public void finishRecord() {
        if (this.record != null) {
            // A speed already set by a completed download is kept.
            if (this.record.downloadSpeed == 0) {
                computeDownloadSpeed();
            }
            // The traffic listener is detached on every finish, matching the attach done in
            // startRecord.
            this.playerListener.unregisterListener();
            submitRecord();
        }
    }

    private void submitRecord() {
        if (this.record != null) {
            // The snapshot is taken and the field is cleared before the JSON is built, so the live
            // slot is already free for the next startRecord.
            PlayRecord playRecord = new PlayRecord(this.record);
            this.record = null;
            JSONObject json = new JSONObject();
            json.put("vid", Long.valueOf(playRecord.vid));
            json.put("connect_ts", Long.valueOf(playRecord.connectTime));
            json.put("connect_state", Integer.valueOf(playRecord.connectState));
            // errorReason is not null here, because the constructor creates it and the copy shares
            // it.
            json.put("error_reason", playRecord.errorReason.toString());
            json.put("http_code", Integer.valueOf(playRecord.httpCode));
            json.put("ct", Long.valueOf(playRecord.createTime));
            json.put("offset", Long.valueOf(playRecord.offset));
            json.put("downloaded_bytes", Integer.valueOf(playRecord.downloadedBytes));
            json.put("firstframe_ts", Long.valueOf(playRecord.firstFrameTime));
            json.put("firstpacket_ts", Long.valueOf(playRecord.firstPacketTime));
            json.put("play_result", Integer.valueOf(playRecord.playResult));
            json.put("download_speed", Integer.valueOf(playRecord.downloadSpeed));
            json.put("switched", Integer.valueOf(playRecord.switched));
            json.put("url", playRecord.url);
            // A missing or empty lag list is still sent as an empty array, so lagevent_list is
            // present in every entry.
            if (playRecord.lagEvents == null || playRecord.lagEvents.isEmpty()) {
                json.put("lagevent_list", new JSONArray());
            } else {
                JSONArray events = new JSONArray();
                events.addAll(playRecord.lagEvents);
                json.put("lagevent_list", events);
            }
            CDNDiagnosisManager.getInstance().addDiagnosisData("video", json);
        }
    }
}
