/*
 * Static helpers for the player. They format millisecond times as clock text, check whether the
 * active network is Wi-Fi, unwrap context wrappers to find the host activity or its window, and
 * convert dp to pixels. They also read the clarity-to-url map held in element 0 of a data-source
 * array by its insertion position.
 */
package cn.jzvd;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Static helpers of the player: time text, network type, data-source map access.
 */
public class JZUtils {

    /**
     * 12345 ms gives "00:12", 3725000 ms gives "01:02:05"; negative or too large values give "00:00".
     */
    public static String stringForTime(long timeMs) {
        // Values of 24 hours (86400000 ms) or more fall outside the range and show as "00:00", the
        // same as zero.
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // A new Formatter is built for each call, and it uses the device's default locale for the
        // digits.
        Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
        if (hours > 0) {
            return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Follows the getBaseContext chain of ContextWrapper objects recursively. It stops at the
     * first Activity, and returns null when the chain ends at any other kind of context.
     */
    public static Activity scanForActivity(Context context) {
        if (context == null) return null;
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static AppCompatActivity getAppCompActivity(Context context) {
        if (context == null) return null;
        if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextWrapper) {
            return getAppCompActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static Window getWindow(Context context) {
        Activity activity = scanForActivity(context);
        return activity == null ? null : activity.getWindow();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * dataSourceObjects[0] is the clarity -> url map; the entry at index is returned.
     */
    public static Object getCurrentFromDataSource(Object[] dataSourceObjects, int index) {
        // Element 0 must be a LinkedHashMap or null; any other type throws ClassCastException. A
        // null or empty map, or an index past the end, gives null.
        LinkedHashMap<String, Object> map = (LinkedHashMap) dataSourceObjects[0];
        if (map != null && map.size() > 0) {
            return getValueFromLinkedMap(map, index);
        }
        return null;
    }

    /**
     * Walks the keys in insertion order, so reaching position index costs index + 1 steps.
     */
    public static Object getValueFromLinkedMap(LinkedHashMap<String, Object> map, int index) {
        int currentIndex = 0;
        for (String key : map.keySet()) {
            if (currentIndex == index) {
                return map.get(key);
            }
            currentIndex++;
        }
        return null;
    }

    public static String getKeyFromDataSource(Object[] dataSourceObjects, int index) {
        // Unlike getCurrentFromDataSource, this method does not check the map for null, so element
        // 0 must hold a map here.
        LinkedHashMap<String, Object> map = (LinkedHashMap) dataSourceObjects[0];
        int currentIndex = 0;
        for (String key : map.keySet()) {
            if (currentIndex == index) {
                return key;
            }
            currentIndex++;
        }
        return null;
    }

    public static boolean dataSourceObjectsContainsUri(Object[] dataSourceObjects, Object object) {
        LinkedHashMap<String, Object> map = (LinkedHashMap) dataSourceObjects[0];
        if (map != null && object != null) {
            // containsValue compares with equals against every url in the map, so a match at any
            // clarity counts, not only at the selected index.
            return map.containsValue(object);
        }
        return false;
    }
}
