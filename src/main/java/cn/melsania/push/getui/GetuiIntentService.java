/*
 * Receives Getui SDK callbacks as a GTIntentService and turns the pass-through payloads into
 * PushMessage objects, which go to PushCenter under the "gt" label. The client id from Getui is
 * saved under the same "gt" label, so stored ids and dispatched messages share one channel name.
 * Command results are routed by their action code to one of four private handlers that only log.
 * Notification arrivals and clicks are logged but not dispatched, and the class keeps no state of
 * its own.
 */
package cn.melsania.push.getui;

import android.content.Context;

import cn.melsania.push.PushCenter;
import cn.melsania.push.PushMessage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;
import com.solvevio.components.log.Logger;

public class GetuiIntentService extends GTIntentService {

    /**
     * Only logs the pid; nothing else depends on it.
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.info("Getui", "onReceiveServicePid:" + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {

        String appid = gtTransmitMessage.getAppid();
        String taskid = gtTransmitMessage.getTaskId();
        String messageid = gtTransmitMessage.getMessageId();
        byte[] payload = gtTransmitMessage.getPayload();
        String pkg = gtTransmitMessage.getPkgName();
        String cid = gtTransmitMessage.getClientId();

        // Feedback is sent before the payload is checked, so it is reported even when the payload
        // is null or fails to parse. The boolean result is only logged and does not stop dispatch.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Logger.info("Getui", "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        Logger.info("Getui", "onReceiveMessageData -> " + "appId = " + appid + "\ntaskId = " + taskid + "\nmessageId = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid);

        // A null payload is logged as an error and nothing is dispatched.
        if (payload == null) {
            Logger.e("Getui", "receiver payload = null");
        } else {
            // String(byte[]) decodes with the platform default charset.
            String data = new String(payload);
            // There is no catch here, so a parse failure leaves the method before dispatch and
            // before the payload is logged.
            JSONObject jsonObject = JSON.parseObject(data);
            PushMessage message = PushMessage.parse(jsonObject, "gt");
            // Dispatch comes before the payload log, so the log line means the message was already
            // handed to PushCenter.
            PushCenter.getInstance().dispatchMessage(1, "gt", message);
            Logger.info("Getui", "receiver payload = " + data);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Logger.info("Getui", "onReceiveClientId -> " + "clientid = " + clientId);
        // Stored under "gt", the same label passed with dispatched messages.
        PushCenter.getInstance().saveClientId("gt", clientId);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Logger.info("Getui", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Logger.info("Getui", "onReceiveCommandResult -> " + gtCmdMessage);
        // Each branch casts to the message subtype its handler takes. Action codes with no branch
        // are only logged by the line above.
        int action = gtCmdMessage.getAction();

        if (action == 10009) {
            handleSetTagResult((SetTagCmdMessage) gtCmdMessage);
        } else if (action == 10010) {
            handleBindAliasResult((BindAliasCmdMessage) gtCmdMessage);
        } else if (action == 10011) {
            handleUnbindAliasResult((UnBindAliasCmdMessage) gtCmdMessage);
        } else if (action == 10006) {
            handleFeedbackResult((FeedbackCmdMessage) gtCmdMessage);
        }
    }

    /**
     * Arrived notifications are logged only; unlike pass-through data, they are never parsed or
     * dispatched.
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

        String appid = gtNotificationMessage.getAppid();
        String taskid = gtNotificationMessage.getTaskId();
        String messageid = gtNotificationMessage.getMessageId();
        String pkg = gtNotificationMessage.getPkgName();
        String cid = gtNotificationMessage.getClientId();
        String title = gtNotificationMessage.getTitle();
        String content = gtNotificationMessage.getContent();

        Logger.info("Getui", "onNotificationMessageArrived -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid
                + "\npkg = " + pkg + "\ncid = " + cid + "\ntitle = " + title + "\ncontent = " + content);
    }

    /**
     * Clicks are logged only, so tapping a Getui notification sends nothing to PushCenter from
     * here.
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

        String appid = gtNotificationMessage.getAppid();
        String taskid = gtNotificationMessage.getTaskId();
        String messageid = gtNotificationMessage.getMessageId();
        String pkg = gtNotificationMessage.getPkgName();
        String cid = gtNotificationMessage.getClientId();
        String title = gtNotificationMessage.getTitle();
        String content = gtNotificationMessage.getContent();

        Logger.info("Getui", "onNotificationMessageClicked -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid
                + "\npkg = " + pkg + "\ncid = " + cid + "\ntitle = " + title + "\ncontent = " + content);
    }

    /**
     * 处理setTag结果
     *
     * @param cmdMessage
     */

    private void handleSetTagResult(SetTagCmdMessage cmdMessage) {
        // Both values come straight from the command message and are logged as they are, with no
        // check of the code.
        String sn = cmdMessage.getSn();
        String code = cmdMessage.getCode();

        Logger.info("Getui", "settag result sn = " + sn + ", code = " + code);
    }

    private void handleBindAliasResult(BindAliasCmdMessage cmdMessage) {
        String sn = cmdMessage.getSn();
        String code = cmdMessage.getCode();

        Logger.info("Getui", "bind alias result sn = " + sn + ", code = " + code);
    }

    private void handleUnbindAliasResult(UnBindAliasCmdMessage cmdMessage) {
        String sn = cmdMessage.getSn();
        String code = cmdMessage.getCode();

        Logger.info("Getui", "unbind alias result sn = " + sn + ", code = " + code);

    }

    /**
     * Reads every field of the feedback result for one log entry. The log text reuses the
     * "onReceiveCommandResult" prefix, so feedback results appear under that name.
     */
    private void handleFeedbackResult(FeedbackCmdMessage message) {
        String appid = message.getAppid();
        String taskid = message.getTaskId();
        String actionid = message.getActionId();
        String result = message.getResult();
        long timestamp = message.getTimeStamp();
        String cid = message.getClientId();

        Logger.info("Getui", "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = "
                + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

}
