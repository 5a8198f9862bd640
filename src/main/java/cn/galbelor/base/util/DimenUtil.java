package cn.galbelor.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Locale;

import cn.galbelor.base.BaseApplication;

/**
 * Screen sizes, dp conversion and the short count and time texts.
 */
public class DimenUtil {
    public static boolean needImproveUI = false;

    private static DisplayMetrics metrics() {
        return BaseApplication.getAppContext().getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()) + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * Counts under 10000 as digits, then in 万 (10^4) and 亿 (10^8) with one decimal.
     */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        if (count < 100000000L) {
            return trim(String.format(Locale.US, "%.1f", count / 10000.0)) + "万";
        }
        return trim(String.format(Locale.US, "%.1f", count / 100000000.0)) + "亿";
    }

    private static String trim(String number) {
        return number.endsWith(".0") ? number.substring(0, number.length() - 2) : number;
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from an hour on.
     */
    public static String formatDuration(long ms) {
        return formatTime((int) (ms / 1000));
    }

    /**
     * Seconds as mm:ss, or h:mm:ss from an hour on.
     */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public static void showOfficialTip(Context context) {
        ToastUtil.show("官方认证账号");
    }

    /**
     * The activity behind a context, unwrapping ContextWrappers.
     */
    public static Activity resolveActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
