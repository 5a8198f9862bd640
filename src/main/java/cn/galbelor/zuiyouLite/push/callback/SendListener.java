package cn.galbelor.zuiyouLite.push.callback;

import cn.galbelor.zuiyouLite.push.data.PushMessage;

/**
 * The result of sending one chat message; msent_status of the message tells the new state.
 */
public interface SendListener {
    void onSuccess(long msgID, PushMessage msg);

    void onFailure(long msgID, PushMessage msg);
}
