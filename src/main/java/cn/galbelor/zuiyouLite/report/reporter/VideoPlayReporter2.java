/*
 * Reports one "play" entry per video viewing session. Callers open a session with startSession.
 * When the player calls onPlayDuration, reportPlay turns the played times into a payload and send
 * posts it and then drops the session. A duration report with no open session is ignored, so each
 * startSession yields at most one report. Video events reach onEvent but go to an empty handler,
 * and any exception they raise is swallowed.
 */
package cn.galbelor.zuiyouLite.report.reporter;

import cn.jzvd.JZVideoPlayer;
import cn.galbelor.zuiyouLite.api.log.LogApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.push.localpush.LocalPushManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class VideoPlayReporter2 implements cn.jzvd.JZUserAction {

    private LogApi logApi;

    private PlayInfo currentPlay;

    /**
     * Counts sessions across all instances; each startSession raises it, and log_id pairs it with
     * the send time in milliseconds.
     */
    private static int sessionCounter = 0;

    private static long lastReportTime = 0;

    @Override
    public void onPlayDuration(long position, long duration, long playTime, long realPlayTime) {
        // Only the two played times are reported.
        reportPlay(playTime, realPlayTime);
    }

    @Override
    public void onEvent(int type, Object message, int screen, Object... args) {
        if (type == ON_VIDEO_EVENT) {
            try {
                String event = String.valueOf(message);
                handleEvent(event);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The holder class defers building the instance until getInstance is first called, and the
     * JVM's class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static VideoPlayReporter2 instance = new VideoPlayReporter2();
    }

    public static VideoPlayReporter2 getInstance() {
        return SingletonHolder.instance;
    }

    private VideoPlayReporter2() {
        // Because registration happens here, the player's user-action callbacks reach this class
        // only after getInstance has been called once.
        JZVideoPlayer.setJzUserAction(this);
        logApi = new LogApi();
    }

    //开始视频播放会话
    public void startSession(PlayInfo playInfo) {
        this.currentPlay = playInfo;
        sessionCounter++;
        if (this.currentPlay != null) {
            this.currentPlay.startTime = System.currentTimeMillis() / 1000L;
        }
    }

    private void reportPlay(long playTime, long realPlayTime) {
        if (currentPlay == null) {
            return;
        }
        JSONObject video = new JSONObject();
        video.put("owner", currentPlay.owner);
        // Whole seconds with a floor of 1: 2500 gives 2, while 1999 and 0 both give 1; the raw
        // milliseconds go into play_dur_ms.
        long playSeconds = playTime / 1000;
        video.put("playdur", playSeconds > 1L ? playSeconds : 1L);
        video.put("play_dur_ms", playTime);
        // realPlayTime is treated as seconds, and anything not positive becomes 1 s and 1000 ms.
        // For example, 3 gives 3 and 3000.
        video.put("play_dur_real", realPlayTime > 0 ? realPlayTime : 1L);
        video.put("play_dur_real_ms", realPlayTime > 0 ? 1000L * realPlayTime : 1 * 1000);
        video.put("videodur", currentPlay.videoDuration);
        video.put("tid", currentPlay.tid);
        video.put("pid", currentPlay.pid);
        video.put("rid", currentPlay.rid);
        video.put("auto", currentPlay.autoPlay ? 1 : 0);
        video.put("ugcvideo", 0);
        video.put("log_id", System.currentTimeMillis() + "_" + sessionCounter);
        video.put("st", currentPlay.startTime);
        video.put("et", System.currentTimeMillis() / 1000L);

        JSONObject action = new JSONObject();
        action.put("action", "play");
        action.put("otype", "video");
        action.put("id", currentPlay.id);
        action.put("src", currentPlay.src);
        action.put("data", video);
        // Cleared once it has been copied into the payload.
        currentPlay.startTime = 0;

        // A switch on a String throws NullPointerException when the value is null, so owner must
        // be set; owners other than "post" and "review" get no oid.
        switch (currentPlay.owner) {
            case "post":
                action.put("oid", currentPlay.pid);
                LocalPushManager.getInstance().recordConsumption();
                break;

            case "review":
                action.put("oid", currentPlay.rid);
                break;
        }

        JSONArray list = new JSONArray();
        list.add(action);

        JSONObject data = new JSONObject();
        data.put("list", list);
        send(data);
    }

    private void send(JSONObject os) {
        logApi.reportVideoInfo(os)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Void>() {
                    @Override
                    public void call(Void result) {
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                    }
                });
        // Ending the session here means later duration callbacks report nothing until startSession
        // is called again.
        currentPlay = null;
    }

    private void handleEvent(String event) {

    }

    public static class PlayInfo {
        long startTime;
        long id;
        String src;
        long pid;
        long rid;
        long tid;

        boolean autoPlay;
        long videoDuration;
        String owner;       // post or review

        public PlayInfo(long id, long pid, long rid, long tid, boolean autoPlay, long videoDuration, String src, String owner) {
            this.id = id;
            this.pid = pid;
            this.rid = rid;
            this.tid = tid;

            this.videoDuration = videoDuration;
            this.autoPlay = autoPlay;
            this.src = src;
            this.owner = owner;
        }
    }
}
