/*
 * Tracks connectivity in static state and tells listeners when it changes. register installs one
 * receiver for Wi-Fi state and connectivity broadcasts and takes a first reading. Each broadcast
 * then calls refreshNetworkState, which stores a type code (0 none, 1 Wi-Fi, 2 for 2G/3G, 4 for
 * LTE) and a connected flag. The receiver then passes the new code to every listener in the order
 * they were added. The getters read the cached values, and the type getters query the system again
 * whenever the cached code is 0.
 */
package cn.galbelor.zuiyouLite.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import cn.galbelor.base.BaseApplication;

import com.solvevio.components.log.Logger;
import com.solvevio.components.log.Logger;

import java.util.ArrayList;

public class NetworkMonitor extends BroadcastReceiver {
    /**
     * Every listener added through addListener is notified on each broadcast; nothing in this
     * class removes them.
     */
    public static ArrayList<NetworkStateListener> listeners = new ArrayList<>();
    /**
     * Holds a code from resolveNetworkType. 0 also means "not read yet", which is why the type
     * getters refresh when they see 0.
     */
    private static int networkType;
    /**
     * Set only by refreshNetworkState. It is false until the first refresh and keeps its old value
     * when the ConnectivityManager cannot be obtained.
     */
    private static boolean connected;
    private static boolean registered = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The refresh runs first so listeners get the state after the broadcast. They are called
        // even when the code did not change, e.g. a Wi-Fi state broadcast that leaves the type at
        // 1.
        refreshNetworkState();
        for (NetworkStateListener listener : listeners) {
            listener.onNetworkChanged(networkType);
        }
    }

    /**
     * 判断当前网络的状态
     */
    public static void refreshNetworkState() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            Logger.e("NetworkMonitor", "Context get ConnectivityManager failed");
            // Only the type is reset here; connected keeps its earlier value.
            networkType = 0;
            return;
        }
        boolean active = false;
        int type = 0;
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            // 判断当前网络类型
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                type = resolveNetworkType(networkInfo);
            }
            // 判断是否联网
            if (networkInfo.isAvailable()) {
                active = true;
                Logger.log("NetworkMonitor", networkInfo.getTypeName() + " net is connected");
            }
        }
        // 遍历所有连接，查找已经建立连接的网络
        if (!active) {
            NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (NetworkInfo info : networkInfos) {
                    if (info.isConnected()) {
                        type = resolveNetworkType(info);
                        active = true;
                        Logger.log("NetworkMonitor", info.getTypeName() + " net is connected");
                    }
                }
            }
        }

        networkType = type;
        connected = active;
    }

    /**
     * 返回当前网络连接状态是否WIFI，若当前网络状态为none则尝试刷新网络状态
     */
    public static boolean isWifi() {
        // A cached 0 triggers a fresh query, so while there is no network every call asks
        // ConnectivityManager again.
        if (networkType == 0) {
            refreshNetworkState();
        }
        return networkType == 1;
    }

    /**
     * 返回当前网络连接状态是否移动网络，若当前网络状态为none则尝试刷新网络状态
     */
    public static boolean isMobile() {
        if (networkType == 0) {
            refreshNetworkState();
        }
        // 2 covers both the 2G and 3G groups in resolveNetworkType and 4 is LTE. A mobile network
        // with an unlisted subtype resolves to 0 and is not counted.
        return networkType == 2 || networkType == 4;
    }

    /**
     * 返回当前网络连接状态，若当前网络状态为none则尝试刷新网络状态
     */
    public static int getNetworkType() {
        if (networkType == 0) {
            refreshNetworkState();
        }
        return networkType;
    }

    /**
     * 返回当前是否已联网
     */
    public static boolean isConnected() {
        // There is no refresh here; the value is whatever the last register, broadcast or type
        // getter left.
        return connected;
    }

    /**
     * 初始化网络监听，只注册一次
     *
     * @param applicationContext applicationContext
     */
    public static void register(Context applicationContext) {
        // Prevents a second receiver. The flag is set only after registerReceiver and the first
        // refresh have run.
        if (registered) {
            return;
        }
        NetworkMonitor receiver = new NetworkMonitor();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        applicationContext.registerReceiver(receiver, filter);
        refreshNetworkState();
        registered = true;
    }

    /**
     * 添加网络状态监听器
     *
     * @param listener NetworkStateListener
     */
    public static void addListener(NetworkStateListener listener) {
        listeners.add(listener);
    }

    /**
     * Maps a NetworkInfo to the listener codes: Wi-Fi gives 1, the listed mobile subtypes give 2
     * or 4, and any other type or subtype gives 0. For example, mobile subtype 13 returns 4 and
     * subtype 8 returns 2.
     */
    private static int resolveNetworkType(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            return 0;
        }
        int type = networkInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (type == ConnectivityManager.TYPE_MOBILE) {
            int subType = networkInfo.getSubtype();
            if (subType == 4 /* CDMA */ || subType == 1 /* GPRS */ || subType == 2 /* EDGE */) {
                return 2;
            }
            if (subType == 3 /* UMTS */
                    || subType == 8 /* HSDPA */
                    || subType == 9 /* HSUPA */
                    || subType == 10 /* HSPA */
                    || subType == 14 /* EHRPD */
                    || subType == 15 /* HSPAP */
                    || subType == 6 /* EVDO_A */
                    || subType == 5 /* EVDO_0 */
                    || subType == 12 /* EVDO_B */) {
                return 2;
            }
            if (subType == 13 /* LTE */) {
                return 4;
            }
        }
        return 0;
    }

    public interface NetworkStateListener {
        /**
         * onNetworkChanged
         *
         * @param type 0=无网络, 1=WIFI网络, 2=2G/3G, 4=4G
         */
        void onNetworkChanged(int type);
    }
}
