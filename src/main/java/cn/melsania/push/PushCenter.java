package cn.melsania.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import cn.galbelor.base.BaseApplication;

/**
 * Where the push channels meet: keeps the client id each channel registered (and the one bound
 * to the server), the device's own registration id, and hands received messages to the
 * listener the app sets.
 */
public class PushCenter {
    private static final PushCenter INSTANCE = new PushCenter();
    private static final String PREFS = "push_center";

    public interface OnMessageListener {
        void onMessage(int channel, String tag, PushMessage message);
    }

    private OnMessageListener listener;

    public static PushCenter getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return BaseApplication.getAppContext();
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * This device's own registration id, made once and kept.
     */
    public static synchronized String getRegId() {
        SharedPreferences prefs = INSTANCE.prefs();
        String regId = prefs.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("reg_id", regId).apply();
        }
        return regId;
    }

    public void saveClientId(String channel, String id) {
        prefs().edit().putString("client_id_" + channel, id).apply();
    }

    /**
     * The client id bound to the server.
     */
    public void setClientId(String clientId) {
        prefs().edit().putString("client_id", clientId).apply();
    }

    public void setOnMessageListener(OnMessageListener listener) {
        this.listener = listener;
    }

    public void dispatchMessage(int channel, String tag, PushMessage message) {
        OnMessageListener l = listener;
        if (l != null && message != null) {
            l.onMessage(channel, tag, message);
        }
    }
}
