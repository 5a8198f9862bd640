/*
 * Sends one "play" log entry for an audio item each time the player reports a played duration. The
 * constructor stamps the start time, and onPlayDuration passes the elapsed milliseconds to
 * reportPlay, which builds a one-action list for send. send posts it on an IO thread and resets
 * the start time to now, so successive reports from one reporter cover back-to-back intervals.
 */
package cn.galbelor.zuiyouLite.report.reporter;

import cn.jzvd.JZAudioAction;
import cn.galbelor.zuiyouLite.api.log.LogApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.push.localpush.LocalPushManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class AudioPlayReporter implements JZAudioAction {

    private AudioPlayInfo playInfo;

    /**
     * Shared by every instance and raised by one per send, so it only feeds the suffix of log_id.
     */
    private static int sessionCount = 0;

    private LogApi logApi = new LogApi();

    @Override
    public void onPlayDuration(long duration) {
        reportPlay(duration);
    }

    public AudioPlayReporter(AudioPlayInfo playInfo) {
        this.playInfo = playInfo;
        if (this.playInfo != null) {
            this.playInfo.startTime = System.currentTimeMillis() / 1000L;
        }
    }

    private void reportPlay(long position) {
        if (this.playInfo == null) {
            return;
        }

        JSONObject data = new JSONObject();
        // Milliseconds become whole seconds, with a floor of 1 where it is used: 2500 gives 2,
        // while 800 gives 0 and is sent as 1.
        long playSeconds = position / 1000;

        data.put("owner", playInfo.owner);
        // A zero audio duration is left out of the payload; 15000 ms is sent as 15.
        if (playInfo.audioDuration != 0) {
            data.put("audiodur", playInfo.audioDuration / 1000L);
        }
        data.put("playdur", playSeconds > 0 ? playSeconds : 1L);
        data.put("pid", playInfo.pid);
        data.put("log_id", System.currentTimeMillis() + "_" + sessionCount);
        data.put("st", playInfo.startTime);
        data.put("et", System.currentTimeMillis() / 1000L);

        JSONObject action = new JSONObject();
        action.put("action", "play");
        action.put("otype", "audio");
        action.put("src", this.playInfo.src);
        action.put("data", data);

        // Cleared before sending; send sets it to the current time again once the request is
        // subscribed.
        this.playInfo.startTime = 0;
        // Owner defaults to "post"; only that owner adds oid and records a consumption with
        // LocalPushManager.
        switch (this.playInfo.owner) {
            case "post":
                action.put("oid", this.playInfo.pid);
                LocalPushManager.getInstance().recordConsumption();
                break;
        }

        JSONArray list = new JSONArray();
        list.add(action);

        JSONObject reportData = new JSONObject();
        reportData.put("list", list);
        send(reportData);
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

        // Runs right after subscribing, not when the request finishes, because the subscription is
        // asynchronous.
        sessionCount++;
        if (playInfo != null) {
            playInfo.startTime = System.currentTimeMillis() / 1000L;
        }
    }

    public static class AudioPlayInfo {
        long startTime;
        long pid;
        String owner = "post";
        long audioDuration;
        boolean autoPlay;
        String src;

        public AudioPlayInfo(long pid, boolean autoPlay, long audioDuration, String src) {
            this.pid = pid;
            this.audioDuration = audioDuration;
            this.autoPlay = autoPlay;
            this.src = src;
        }
    }
}
