package cn.galbelor.zuiyouLite.common.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the device ids in the "device_id" preferences.
 */
public class DeviceIdStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("device_id", 0);
    }

    public static String getDid(Context context) {
        return prefs(context).getString("did", null);
    }

    public static void putDid(Context context, String did) {
        prefs(context).edit().putString("did", did).apply();
    }

    public static String getSecureDid(Context context) {
        return prefs(context).getString("secure_did", null);
    }

    public static void putSecureDid(Context context, String did) {
        prefs(context).edit().putString("secure_did", did).apply();
    }

    public static void reset(Context context) {
        prefs(context).edit().clear().apply();
    }
}
