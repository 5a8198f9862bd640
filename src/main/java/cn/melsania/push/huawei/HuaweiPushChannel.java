/*
 * Registers the app with Huawei push through a HuaweiApiClient. Creating it unregisters Xiaomi
 * push and starts connecting. Once connected, a one-off background thread asks for a token, whose
 * result is only logged, enables pass-through and notification reception, and then disconnects.
 * Because the client ends disconnected, a later registerAccount passes connect()'s guard and runs
 * the whole flow again. isAvailable lets callers check the device and HMS before creating the
 * channel.
 */
package cn.melsania.push.huawei;

import android.app.NotificationManager;
import android.content.Context;

import cn.melsania.util.DeviceUtils;
import cn.melsania.push.PushCenter;
import cn.melsania.push.PushChannel;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.entity.push.TokenResp;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.HuaweiPushApi;
import com.huawei.hms.support.api.push.TokenResult;
import com.solvevio.components.log.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HuaweiPushChannel implements PushChannel, HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    private HuaweiApiClient client;
    private Api<Api.ApiOptions.NoOptions> pushApi = HuaweiPush.PUSH_API;
    private HuaweiPushApi huaweiPushApi = HuaweiPush.HuaweiPushApi;
    /**
     * Field initialisers run before the constructor body, so context is already set when the
     * constructor calls connect().
     */
    private Context context = PushCenter.getInstance().getContext();

    private HuaweiPushChannel() {
        MiPushClient.unregisterPush(context);
        connect();
    }

    private void connect() {
        // These guards stop a second client from being built while one is connecting or connected;
        // a disconnected client is replaced with a new one.
        if (client != null && client.isConnecting()) {
            return;
        } else if (client != null && client.isConnected()) {
            return;
        }

        // This object is registered for both connection callbacks, so onConnected or
        // onConnectionFailed follows connect().
        client = new HuaweiApiClient.Builder(context).addApi(pushApi).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        client.connect();
    }

    @Override
    public void registerAccount(String account) {
        Logger.info("Huawei", "Push register account");
        connect();
    }

    @Override
    public void cancelNotification(int tmpToken) {
        // Without a context the cancel is skipped quietly.
        if (context == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // tmpToken is used as the notification id, with no tag.
            notificationManager.cancel(tmpToken);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onConnected() {
        // Each connection gets its own single-thread executor. The shutdown() at the end lets the
        // submitted task finish, after which the thread exits.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (client != null) {
                    // The token arrives later through the callback and is only logged; it is not
                    // passed to PushCenter.saveClientId.
                    huaweiPushApi.getToken(client).setResultCallback(new ResultCallback() {
                        @Override
                        public void onResult(Object o) {
                            // The untyped ResultCallback delivers an Object, which is cast to
                            // TokenResult here.
                            onTokenResult((TokenResult) o);
                        }

                        public void onTokenResult(TokenResult tokenResult) {
                            // The token details are added only when a TokenResp is present, so a
                            // result with no TokenResp logs just its status.
                            if (tokenResult != null) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("status:");
                                sb.append(tokenResult.getStatus());
                                TokenResp tokenRes = tokenResult.getTokenRes();
                                if (tokenRes != null) {
                                    sb.append(" retCode:");
                                    sb.append(tokenRes.getRetCode());
                                    sb.append(" token:");
                                    sb.append(tokenRes.getToken());
                                }
                                Logger.info("Huawei", sb.toString());
                            } else {
                                Logger.info("Huawei", tokenResult);
                            }
                        }
                    });

                    //开启透传消息和通知栏消息的接收
                    huaweiPushApi.enableReceiveNormalMsg(client, true);
                    huaweiPushApi.enableReceiveNotifyMsg(client, true);

                    // Disconnect follows the enable calls directly, without waiting for the token
                    // callback.
                    client.disconnect();
                }
            }
        });
        executor.shutdown();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.warn("Huawei", "onConnectionSuspended:" + cause);
        // Reconnects only when the client is not already connected, so a duplicate connect is
        // avoided.
        if (client != null && !client.isConnected()) {
            client.connect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The failure is logged through HuaweiErrorCodes.describe, and there is no retry.
        Logger.warn("Huawei", "onConnectionFailed:" + HuaweiErrorCodes.describe(connectionResult.getErrorCode()));
    }


    public static PushChannel create() {
        return new HuaweiPushChannel();
    }

    public static boolean isAvailable(Context context) {
        // The device check runs first, so HMS availability is queried only on devices DeviceUtils
        // reports as supported.
        if (!DeviceUtils.isSupported()) {
            return false;
        }
        HuaweiApiAvailability instance = HuaweiApiAvailability.getInstance();
        int code = instance.isHuaweiMobileServicesAvailable(context);
        // Only a result of 0 counts as available; any other code returns false.
        if (code == 0) {
            return true;
        } else {
            return false;
        }
    }
}
