// Stand-in for the Getui push SDK (com.igexin.sdk.GTIntentService): the service the SDK delivers its events to. With no push server here, the stand-in
// registers on its first start and hands the subclass its process id and a client id of its own making (kept in
// preferences); no messages arrive.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    private boolean registered;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!registered) {
            registered = true;
            onReceiveServicePid(this, Process.myPid());
            onReceiveClientId(this, PushManager.getInstance().getClientid(this));
            onReceiveOnlineState(this, true);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);
}
