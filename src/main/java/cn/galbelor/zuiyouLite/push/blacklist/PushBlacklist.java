/*
 * Stores each blocked member as a true boolean keyed by the id's decimal text in the private
 * "push_blacklist" preferences file, so a lookup is a single key read.
 */
package cn.galbelor.zuiyouLite.push.blacklist;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galbelor.base.BaseApplication;

/**
 * Members whose chat messages are blocked on this device.
 */
public class PushBlacklist {

    private static SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences("push_blacklist", Context.MODE_PRIVATE);
    }

    public static void add(long memberId) {
        // apply updates the in-memory preferences at once and writes to disk later, so contains
        // sees the change right away; adding an id twice keeps one entry.
        prefs().edit().putBoolean(String.valueOf(memberId), true).apply();
    }

    public static void remove(long memberId) {
        prefs().edit().remove(String.valueOf(memberId)).apply();
    }

    public static boolean contains(long memberId) {
        // Ids never added, or removed, give false.
        return prefs().getBoolean(String.valueOf(memberId), false);
    }
}
