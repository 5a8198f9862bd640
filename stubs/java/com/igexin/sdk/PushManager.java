// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): makes and keeps this install's client id; nothing is sent anywhere.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private static final String PREFS = "getui_stand_in";
    private static final String KEY_CLIENT_ID = "client_id";

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the app's service, which then receives the client id. */
    public void initialize(Context context, Class<? extends GTIntentService> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    public synchronized String getClientid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_CLIENT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, id).apply();
        }
        return id;
    }

    /** There is no push server to tell, so nothing is sent. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        Log.i("PushManager", "feedback not sent (no push server): " + taskId + "/" + messageId + "/" + actionId);
        return false;
    }
}
