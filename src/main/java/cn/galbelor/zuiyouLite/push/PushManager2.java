package cn.galbelor.zuiyouLite.push;

import cn.galbelor.zuiyouLite.common.cache.DataManager;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.push.callback.SendListener;
import cn.galbelor.zuiyouLite.push.data.PushMessage;
import cn.galbelor.zuiyouLite.push.data.XSession;
import cn.galbelor.zuiyouLite.push.sender.MessageSender;
import cn.galbelor.zuiyouLite.push.service.ChatService;

import com.alibaba.fastjson.JSONObject;
import com.solvevio.components.log.Logger;

import cn.melsania.push.PushCenter;
import cn.melsania.push.PushChannel;
import cn.melsania.push.channel.DefaultPushChannel;
import cn.melsania.push.huawei.HuaweiPushChannel;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The app's side of push: registers a channel, binds the client id to the account, and sends
 * chat messages (PushService hands received messages on).
 */
public class PushManager2 {

    private static final PushManager2 INSTANCE = new PushManager2();

    private PushChannel channel;

    public static PushManager2 getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the Huawei channel where HMS is there, else the default one, and binds this
     * device's registration id.
     */
    public synchronized void register() {
        if (channel == null) {
            if (HuaweiPushChannel.isAvailable(PushCenter.getInstance().getContext())) {
                channel = HuaweiPushChannel.create();
            } else {
                channel = DefaultPushChannel.create();
            }
            channel.onStart();
        }
        PushClientIdManager.bindClientId2(PushCenter.getRegId());
    }

    /**
     * The account's token changed: the id is bound again for the new account.
     */
    public void refreshToken() {
        PushClientIdManager.unbindClientId2(PushClientIdManager.getClientId());
        PushClientIdManager.bindClientId2(PushCenter.getRegId());
        if (channel != null) {
            channel.registerAccount(PushCenter.getRegId());
        }
    }

    /**
     * An account logged in: its client id is bound and its unread counts fetched.
     */
    public void onLogin() {
        PushClientIdManager.bindClientId2(PushCenter.getRegId());
        DataManager.getInstance().refreshUnreadCounts();
    }

    /**
     * Marks every session of the type read and puts the new counts on the badges.
     */
    public void clearUnread(int sessionType) {
        int cleared = MessageSender.clearUnread(sessionType);
        if (cleared > 0) {
            DataManager.getInstance().dispatchNotifyCount();
        }
    }

    /**
     * Sends a message of the session. The message is recorded as sending first; the answer
     * marks it sent (0, with the server's id and time) or failed (2), records it again and tells
     * the listener on the main thread.
     */
    public void send(final XSession session, final PushMessage message, final SendListener listener) {
        message.msent_status = 1;
        MessageSender.send(session, message, message.mmessageID);
        JSONObject param = new JSONObject();
        param.put("to", session.x_sid);
        param.put("session_type", session.session_type);
        param.put("type", message.type);
        param.put("content", message.mcontent);
        param.put("client_id", message.mmessageID);
        RetrofitClient.getInstance().create(ChatService.class).sendMessage(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("PushManager", e);
                        message.msent_status = 2;
                        MessageSender.send(session, message, message.mmessageID);
                        if (listener != null) {
                            listener.onFailure(message.mmessageID, message);
                        }
                    }

                    @Override
                    public void onNext(JSONObject result) {
                        message.msent_status = 0;
                        if (result != null) {
                            message.pushID = result.getLongValue("msgid");
                            if (result.getLongValue("time") > 0) {
                                message.time = result.getLongValue("time");
                            }
                        }
                        MessageSender.send(session, message, message.mmessageID);
                        if (listener != null) {
                            listener.onSuccess(message.mmessageID, message);
                        }
                    }
                });
    }
}
