package cn.galbelor.zuiyouLite.push.service;

import cn.galbelor.zuiyouLite.push.notify.PushMessageNotifier;

import cn.melsania.push.PushCenter;
import cn.melsania.push.PushMessage;

/**
 * Connects PushCenter to the app once the application starts: every message a channel receives
 * is handed to PushMessageNotifier.
 */
public class PushService {

    private boolean started;

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        PushCenter.getInstance().setOnMessageListener(new PushCenter.OnMessageListener() {
            @Override
            public void onMessage(int channel, String tag, PushMessage message) {
                PushMessageNotifier.dispatchMessages(message.data.toJSONString());
            }
        });
    }
}
