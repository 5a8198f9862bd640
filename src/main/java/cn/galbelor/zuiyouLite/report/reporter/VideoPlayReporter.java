/*
 * Collects playback diagnostics for one video, one PlayRecord per playback attempt. startPlay
 * opens a record, and the listener, which a video cache invokes, fills it with connection,
 * first-packet, offset and speed data. switchRecord and completeRecord turn the current record
 * into JSON and append it to the records list. stopPlay hands each saved JSON to
 * CDNDiagnosisManager, subject to its video switch and sampling, then clears everything. A worker
 * thread started by resolveHost writes errorReason into whichever record is current when its
 * lookup ends.
 */
package cn.galbelor.zuiyouLite.report.reporter;

import android.text.TextUtils;

import cn.galbelor.zuiyouLite.api.abtest.CDNDiagnosisManager;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;

import com.alibaba.fastjson.JSONObject;
import com.video.cache.CacheListener;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayReporter {

    /**
     * Download speed samples, stored only under playKey.
     */
    private Map<String, ProgressTracker> trackers = new HashMap<>();
    private Map<String, Long> startTimes = new HashMap<>();
    /**
     * Counts every rebuffer over the reporter's life; reset does not clear it.
     */
    public int rebufferCount = 0;
    private boolean started = false;
    final long sourceId;
    final long itemId;
    final long videoId;
    public String url;
    /**
     * Key for the tracker map; url starts equal to it and may later change through setUrl.
     */
    String playKey;
    final String format;
    final int rate;
    private PlayRecord currentRecord;
    private List<JSONObject> records = new ArrayList<>();
    /**
     * Latest cache progress percent, capped at 100; reset leaves it unchanged.
     */
    private float downloadPercent;


    public VideoPlayReporter(long sourceId, long itemId, long videoId, String format, int rate, String playKey) {
        this.sourceId = sourceId;
        this.itemId = itemId;
        this.videoId = videoId;
        this.format = format;
        this.rate = rate;
        this.playKey = playKey;
        url = playKey;
        reset();
    }

    public void onPlayerReady() {
    }

    public void onPlayerRelease() {

    }

    /**
     * Non-string values are ignored; the new url is used by the next completeRecord or
     * switchRecord.
     */
    public void setUrl(Object url) {
        if (!(url instanceof String)) return;
        onPlayStart();
        this.url = (String) url;
    }

    public void onPlayStart() {

    }

    /**
     * Each call opens a fresh record, discarding any current one not yet saved by completeRecord
     * or switchRecord.
     */
    public void startPlay() {
        if (!started) {
            started = true;
        }
        currentRecord = new PlayRecord(videoId);
    }

    public void onSeek() {

    }

    public void onPlayStateChanged(int playState, boolean firstOpen) {
    }

    public void onRebuffer() {
        rebufferCount++;
        if (currentRecord != null) {
            if (currentRecord.lagEvents == null) {
                currentRecord.lagEvents = new ArrayList<>();
            }
            // Rebuffers always count, but only the first 20 timestamps per record are kept.
            if (currentRecord.lagEvents.size() < 20) {
                currentRecord.lagEvents.add(System.currentTimeMillis());
            }
        }
    }

    public void onFirstFrame() {
        if (currentRecord != null) {
            // Stored as milliseconds since the record was created, and marks the play as
            // successful.
            currentRecord.firstFrameTs = System.currentTimeMillis() - currentRecord.createTime;
            currentRecord.playResult = 1;
        }
    }

    /**
     * Stores the connection result, then resolves the url's host on a worker thread to note lookup failures.
     */
    public void resolveHost(final String url, String name, long startTime, String method, int httpCode, final String ip, boolean fromCache) {
        if (currentRecord != null) {
            currentRecord.httpCode = httpCode;
            currentRecord.connectTs = startTime;
            // connectState is 1 when the cache reported an ip, otherwise 0.
            currentRecord.connectState = TextUtils.isEmpty(ip) ? 0 : 1;
        }

        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                URL imgUrl = null;
                try {
                    imgUrl = new URL(url);
                } catch (MalformedURLException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    return;
                }
                final String host = imgUrl.getHost();
                InetAddress address = null;
                try {
                    address = InetAddress.getByName(host);
                } catch (UnknownHostException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    // Reads the field at failure time, so after a switch the reason lands on the
                    // newer record.
                    PlayRecord record = currentRecord;
                    if (record != null) {
                        record.errorReason = e.toString();
                    }
                    return;
                } catch (SecurityException e) {
                    PlayRecord record = currentRecord;
                    if (record != null) {
                        record.errorReason = e.toString();
                    }
                    return;
                }
                // A lookup that returns no address string is also recorded as a failure.
                final String ip = address != null ? address.getHostAddress() : "";

                if (TextUtils.isEmpty(ip)) {
                    PlayRecord record = currentRecord;
                    if (record != null) {
                        record.errorReason = "ip is empty";
                    }
                }
            }
        });
    }


    public void recordStartTime(String mediaId, long time) {
        startTimes.put(mediaId, time);
    }

    public void recordSpeed(String mediaId, double speed, long size) {
        // Samples accumulate under playKey regardless of the mediaId passed in.
        ProgressTracker tracker = trackers.get(playKey);
        if (tracker == null) {
            tracker = new ProgressTracker(playKey);
        }
        // E.g. size 2048 and speed 1e9 give 2048 * 1e9 / (1024 * 1e9) = 2.
        double bps = size * 1E09 / (1024.0 * speed);
        ProgressTracker.Sample sample = new ProgressTracker.Sample(speed, size, bps);

        tracker.addSample(sample);
        trackers.put(playKey, tracker);
    }

    /**
     * Cache callbacks that feed the current record; each one that touches the record skips it when
     * none is open.
     */
    final CacheListener listener = new CacheListener() {


        @Override
        public void onConnected(String mediaId, String name, long startTime, int httpCode, String ip, boolean fromCache) {
            resolveHost(mediaId, name, startTime, "", httpCode, ip, fromCache);
            recordStartTime(mediaId, startTime);
        }

        @Override
        public void onCacheAvailable(File file, String url, int percent) {
            downloadPercent = percent >= 100 ? 100 : percent;
        }

        @Override
        public void onSpeedMeasured(String url, double speed, long size) {
            recordSpeed(url, speed, size);
        }

        @Override
        public void onFirstPacket(long tsMs) {
            if (currentRecord != null) {
                // The tsMs argument is not used; the delay is measured from the record's
                // createTime with this device's clock.
                currentRecord.firstPacketTs = System.currentTimeMillis() - currentRecord.createTime;
            }
        }

        @Override
        public void onOffset(long offsetMs) {
            if (currentRecord != null) {
                currentRecord.offsetMs = offsetMs;
            }
        }
    };


    /**
     * Saves the current record but keeps it current, so it is not cleared or replaced here.
     */
    public void completeRecord(int videoSize) {
        if (currentRecord != null) {
            currentRecord.url = url;
            ProgressTracker tracker = trackers.get(playKey);
            if (tracker != null) {
                // Weighted speed from the tracker sums; downloadedBytes scales sumWeighted by the
                // cache percent, e.g. 50 percent of 4000 gives 2000.
                currentRecord.downloadSpeed = (int) (tracker.sumWeighted * 1E09 / (tracker.sumTotal * 1024.0));
                currentRecord.downloadedBytes = (int) (downloadPercent * tracker.sumWeighted / 100.0);
            }
            JSONObject jsonObject = toJson(currentRecord);
            if (jsonObject != null) {
                records.add(jsonObject);
            }
        }
    }

    /**
     * Saves the current record and starts a new one marked as switched.
     */
    public void switchRecord(Object url) {
        if (currentRecord != null) {
            currentRecord.url = this.url;
            ProgressTracker tracker = trackers.get(playKey);
            if (tracker != null) {
                currentRecord.downloadSpeed = (int) (tracker.sumWeighted * 1E09 / (tracker.sumTotal * 1024.0));
                currentRecord.downloadedBytes = (int) (downloadPercent * tracker.sumWeighted / 100.0);
            }
        }

        // With no current record toJson returns null and nothing is saved, but a new switched
        // record is still opened.
        JSONObject jsonObject = toJson(currentRecord);
        if (jsonObject != null) {
            records.add(jsonObject);
        }

        currentRecord = new PlayRecord(videoId);
        currentRecord.switchCount = 1;
    }

    /**
     * Runs only once per startPlay; a second call before another startPlay does nothing.
     */
    public void stopPlay() {
        if (!started) {
            return;
        }
        started = false;
        reportRecords();
        reset();
    }

    private void reportRecords() {

        if (records == null || records.isEmpty()) {
            return;
        }

        for (JSONObject object : records) {
            // Enablement and sampling are checked for each record, so only some records of one
            // playback may be sent.
            if (CDNDiagnosisManager.getInstance().isEnabled("video") && CDNDiagnosisManager.getInstance().shouldSample("video")) {
                CDNDiagnosisManager.getInstance().addDiagnosisData("video", object);
            }
        }

    }

    /**
     * Clears the trackers, start times, saved records and current record, but not rebufferCount,
     * downloadPercent or url.
     */
    private void reset() {
        trackers.clear();
        startTimes.clear();
        currentRecord = null;
        records.clear();
    }


    /**
     * Boxed fields stay null until their event arrives, and toJson puts those nulls in the JSON
     * unchanged.
     */
    public static class PlayRecord {
        private Long videoId;
        private Long firstPacketTs;
        private Long firstFrameTs;
        private int playResult;

        private int downloadSpeed;
        private int downloadedBytes;
        private String url;
        private Long offsetMs;
        private int switchCount;

        private Long connectTs;
        private String errorReason;
        private int httpCode;
        private int connectState;
        private List<Long> lagEvents;
        private Long createTime;

        public PlayRecord(Long id) {
            videoId = id;
            createTime = System.currentTimeMillis();
        }
    }


    /**
     * Returns null for a null record; vid is written as a string and ct is the creation time in
     * epoch milliseconds.
     */
    public JSONObject toJson(PlayRecord data) {
        if (data != null) {
            JSONObject object = new JSONObject();
            object.put("vid", String.valueOf(data.videoId));
            object.put("url", data.url);
            object.put("switched", data.switchCount);
            object.put("play_result", data.playResult);
            object.put("offset", data.offsetMs);
            object.put("lagevent_list", data.lagEvents);
            object.put("http_code", data.httpCode);
            object.put("firstpacket_ts", data.firstPacketTs);
            object.put("firstframe_ts", data.firstFrameTs);
            object.put("error_reason", data.errorReason);
            object.put("download_speed", data.downloadSpeed);
            object.put("downloaded_bytes", data.downloadedBytes);
            object.put("ct", data.createTime);
            object.put("connect_ts", data.connectTs);
            object.put("connect_state", data.connectState);
            return object;
        }
        return null;
    }

}
