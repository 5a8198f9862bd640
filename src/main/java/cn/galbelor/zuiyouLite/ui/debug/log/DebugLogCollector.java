/*
 * Handles two kinds of JSON debug commands. startCollection parses the command into a LogCommand
 * and requires an opid. It then turns logging on, picks a LogCollectTask by the command's type and
 * runs it. startDebugProcess resets message sessions through MessageSender: all of them, those of
 * one session type, or the one for a pair of user ids. It then hands the returned status code to
 * reportStatus, which posts it to LogService together with the opid. Parse failures in either
 * entry point are logged and swallowed, so callers never see an error.
 */
package cn.galbelor.zuiyouLite.ui.debug.log;

import android.text.TextUtils;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.api.log.LogService;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.push.sender.MessageSender;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.solvevio.components.log.Logger;

import rx.Observer;

public class DebugLogCollector {

    private static final String TAG = "Debug";

    public static void startCollection(String data) {
        // Null or empty input is ignored silently, with nothing logged or reported.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            Logger.info(TAG, "start log collection: " + data);
            LogCommand command = JSON.parseObject(data, LogCommand.class);
            // Without an opid the result could not be matched to its request, so no task is
            // started.
            if (TextUtils.isEmpty(command.opid)) {
                Logger.e(TAG, " invaild opid !!");
                return;
            }
            Logger.e(TAG, BaseApplication.getAppContext().getPackageName());
            Logger.log(TAG, "Version Name:1.6.8  Version Code:16800 Build:release");
            // The logger is initialised with the app context and enabled before the task is built,
            // so logging is on when the task executes.
            Logger.init(BaseApplication.getAppContext());

            Logger.setEnabled(true);
            LogCollectTask task = createTask(command);
            task.execute();
        } catch (Exception ignore) {
            Logger.e(TAG, "data can not parse to debug data " + ignore);
        }
    }

    public static void startDebugProcess(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            Logger.info(TAG, "start debug process: " + data);
            JSONObject jsonObject = JSON.parseObject(data);
            String opid = jsonObject.getString("opid");
            // getIntValue yields 0 when "type" is absent, which falls through to the unsupported
            // branch and reports -9.
            int type = jsonObject.getIntValue("type");

            if (type == 1) {
                int status = MessageSender.resetAllSessions();
                reportStatus(opid, status);
            } else if (type == 2) {
                // A missing session_type also reads as 0 and is passed on unchanged to
                // MessageSender.
                int sessionType = jsonObject.getIntValue("session_type");
                int status = MessageSender.resetSessionsOfType(sessionType);
                reportStatus(opid, status);
            } else if (type == 3) {
                // 通过两个userID来确定消息channel
                long selfId = jsonObject.getLongValue("self_id");
                long otherId = jsonObject.getLongValue("other_id");
                // The session is found from the two user ids rather than sent as an id, so the
                // command only needs to carry the ids.
                int sessionId = MessageSender.sessionIdOf(selfId, otherId);
                int status = MessageSender.resetSession(sessionId);
                reportStatus(opid, status);
            } else {
                // -9 is the code that reportStatus turns into "un-support debug type".
                reportStatus(opid, -9);
            }
        } catch (Exception ignore) {
            Logger.e(TAG, "data can not parse to debug data " + ignore);
        }
    }

    /**
     * Maps the codes -9, 1, -1 and -2 to fixed messages. Any other code is sent as-is with a
     * generic message: status 5 becomes {"opid":…, "status":5, "msg":"stop with business error"}.
     */
    private static void reportStatus(String opid, int status) {
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("opid", opid);
            if (status == -9) {
                sendData.put("status", -9);
                sendData.put("msg", "un-support debug type");
            } else if (status == 1) {
                sendData.put("status", 1);
                sendData.put("msg", "success");
            } else if (status == -1) {
                sendData.put("status", -1);
                sendData.put("msg", "stop with exception");
            } else if (status == -2) {
                sendData.put("status", -2);
                sendData.put("msg", "clean session sync error,an un-support session_type");
            } else {
                sendData.put("status", status);
                sendData.put("msg", "stop with business error");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response goes to an empty handler and errors are dropped, so the report is
        // fire-and-forget.
        RetrofitClient.getInstance().create(LogService.class)
                .reportResetStatus(sendData)
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        handleResult(s);
                    }

                    void handleResult(String result) {
                    }
                });
    }

    /**
     * Types 1, 2 and 3 select a task. Any other value falls back to TcpPackageLogTask instead of
     * being rejected.
     */
    private static LogCollectTask createTask(LogCommand command) {
        switch (command.type) {
            case 1:
                return new TcpPackageLogTask(command);
            case 2:
                return new RuntimeLogTask(command);
            case 3:
                return new LogUploadTask(command);
        }
        return new TcpPackageLogTask(command);
    }
}
