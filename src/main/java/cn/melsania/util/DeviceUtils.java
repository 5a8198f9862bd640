package cn.melsania.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

/**
 * Device facts: debug build, status bar height, and whether this is a Huawei-family device.
 */
public class DeviceUtils {
    private static boolean sDebugMode = false;

    public static void init(Context context) {
        sDebugMode = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * A Huawei or Honor device, the ones that carry HMS.
     */
    public static boolean isSupported() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        return maker.contains("huawei") || maker.contains("honor") || brand.contains("huawei") || brand.contains("honor");
    }

    /**
     * The devices on which the game centre is not offered: the Huawei family.
     */
    public static boolean isTargetDevice() {
        return isSupported();
    }
}
