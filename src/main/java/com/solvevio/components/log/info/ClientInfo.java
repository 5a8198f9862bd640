/*
 * Builds a JSON object of the app's package and version, the device brand and model, the Android
 * release and SDK level, the screen size and density, and the network type. The object is returned
 * as Object; its string form is JSON text.
 */
package com.solvevio.components.log.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONObject;

/**
 * The client's environment (app version, device, system, screen, network) for the log upload;
 * its string form is JSON.
 */
public class ClientInfo {

    /**
     * Returns a fastjson JSONObject; a caller can cast it back to read single fields.
     */
    public static Object collect(Context context) {
        JSONObject info = new JSONObject();
        info.put("package", context.getPackageName());
        // If the package manager cannot find this package, version_name and version_code are left
        // out and the other fields are still collected.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("version_name", pi.versionName);
            info.put("version_code", pi.versionCode);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os", "Android " + Build.VERSION.RELEASE);
        info.put("sdk", Build.VERSION.SDK_INT);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A 1080 by 1920 pixel display gives "1080x1920".
        info.put("screen", dm.widthPixels + "x" + dm.heightPixels);
        info.put("density", dm.density);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        // Gives "none" when there is no connectivity service, no active network, or the network is
        // not connected; otherwise the type name, such as "WIFI".
        info.put("network", network == null || !network.isConnected() ? "none" : network.getTypeName());
        return info;
    }
}
