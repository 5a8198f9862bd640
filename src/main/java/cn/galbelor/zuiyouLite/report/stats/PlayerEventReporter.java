/*
 * Bridges the video player and the download traffic monitor to VideoStatReporter. Each player
 * action goes first to ReportDispatcher and is then mapped by its event code onto the current play
 * record. Traffic callbacks fill in the connection result, the first packet time, the downloaded
 * bytes and the download speed. Creating the instance installs it as the player's action handler.
 * VideoStatReporter attaches it to TrafficReporter when a record starts and resets TrafficReporter
 * when a record ends, so traffic reporting is wired up only while a record is open.
 */
package cn.galbelor.zuiyouLite.report.stats;

import cn.galbelor.zuiyouLite.report.reporter.ReportDispatcher;
import cn.jzvd.TrafficReporter;
import cn.jzvd.JZVideoAction;
import cn.jzvd.JZVideoPlayer;

import com.netstat.monitor.TrafficRecorder;

import java.io.File;

/**
 * Forwards player and download callbacks to the VideoStatReporter singleton, and player events to
 * ReportDispatcher.
 */
public class PlayerEventReporter implements JZVideoAction, TrafficRecorder {
    /**
     * Runs from VideoStatReporter's field initialiser, so the player hook is in place as soon as
     * that singleton is first used.
     */
    PlayerEventReporter() {
        JZVideoPlayer.setJzVideoAction(this);
    }

    /**
     * The url is not used; the one reporter serves whatever download is current.
     */
    void registerListener(String url) {
        TrafficReporter.getInstance().setReporter(this);
    }

    void unregisterListener() {
        TrafficReporter.getInstance().reset();
    }

    @Override
    public void onAction(int event, long vid, Object... args) {
        // the player keeps this one action; the feed's play reports hear each event through it
        ReportDispatcher.getInstance().onAction(event, vid, args);
        // Codes 2 and 7 start a record with the first argument as the url, and 7 marks it as
        // switched. Code 3 logs a lag timestamp. Code 8 marks success and the play start. Code 9
        // marks failure, adds PlayError and submits. Codes 5 and 6 submit the record as it stands.
        switch (event) {
            case 2:
                if (args != null && args.length != 0) {
                    // Code 2 casts args[0] to String, while code 7 calls toString, so code 2 needs
                    // an actual String argument.
                    VideoStatReporter.getInstance().startRecord(vid, (String) args[0], false);
                    return;
                }
                return;
            case 3:
                VideoStatReporter.getInstance().addLagEvent(System.currentTimeMillis());
                return;
            case 5:
            case 6:
                VideoStatReporter.getInstance().finishRecord();
                return;
            case 7:
                if (args != null && args.length != 0) {
                    VideoStatReporter.getInstance().startRecord(vid, args[0].toString(), true);
                    return;
                }
                return;
            case 8:
                VideoStatReporter.getInstance().setPlayResult(1);
                VideoStatReporter.getInstance().markPlayStart();
                return;
            case 9:
                VideoStatReporter.getInstance().setPlayResult(0);
                VideoStatReporter.getInstance().appendErrorReason("PlayError");
                VideoStatReporter.getInstance().finishRecord();
                return;
            default:
                return;
        }
    }

    @Override
    public void recordSeek(long dur) {
    }

    @Override
    public void recordRequest(String originalUrl, String localUrl, long costTime, int code, String ip, boolean isCache) {
        // Any HTTP code outside 200–299 gives state 1, which makes setConnectResult submit the
        // record at once. The length is passed as 0, costTime fills both the connect and elapsed
        // times, and ip ends up in the error reason.
        VideoStatReporter.getInstance().setConnectResult((code < 200 || code >= 300) ? 1 : 0, code, 0, costTime, costTime, ip);
    }

    @Override
    public void recordFinish(File file, String url, int percentage) {
        // Only a complete download triggers the speed calculation; otherwise finishRecord computes
        // it.
        if (percentage >= 100) {
            VideoStatReporter.getInstance().computeDownloadSpeed();
        }
    }

    @Override
    public void recordBytes(long timeElapsed) {
        // markFirstPacket keeps only the first call for each record, so later calls have no
        // effect.
        VideoStatReporter.getInstance().markFirstPacket();
    }

    @Override
    public void recordRead(String url, double buffer, long totalSize) {
        // totalSize is narrowed to int; VideoStatReporter stops adding bytes once the download
        // speed is set.
        VideoStatReporter.getInstance().addDownloadedBytes((int) totalSize);
    }
}
